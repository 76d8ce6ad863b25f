/*
 * A Gson-filled entry of the meeting list reply, with nested time and member records. The
 * comparator orders entries by start time.
 */
package me.welretor.model;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * One meeting of the user's meeting list as the server gives it. Its first member is the user
 * whose list it is.
 */
public class MeetingListResponse {

    private String meetingID;
    private String title;
    private String description;
    private String location;
    /**
     * An int here, while Meeting's ids are Strings. Member ids are ints as well.
     */
    private int requesterID;
    private MeetingTime time;
    /**
     * The list order comes from the server. Index 0 is the list's owner, as the class comment
     * says, so the other side of a two-person meeting is at index 1.
     */
    private List<MeetingMember> members;

    public String getMeetingID() {
        return meetingID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public int getRequesterID() {
        return requesterID;
    }

    public MeetingTime getTime() {
        return time;
    }

    public List<MeetingMember> getMembers() {
        return members;
    }

    public static class MeetingTime {

        private Date startTime;
        private Date endTime;

        public Date getStartTime() {
            return startTime;
        }

        public Date getEndTime() {
            return endTime;
        }
    }

    /**
     * A member's numeric id and that member's own invite status code.
     */
    public static class MeetingMember {

        private int memberID;
        private int inviteStatusID;

        public int getMemberID() {
            return memberID;
        }

        public int getInviteStatusID() {
            return inviteStatusID;
        }
    }

    /**
     * Earliest start first.
     */
    public static class MeetingStartDateComparator implements Comparator<MeetingListResponse> {

        @Override
        public int compare(MeetingListResponse first, MeetingListResponse second) {
            // For example, a 09:00 start sorts before 10:30. Both entries need a time and a
            // startTime; a missing one throws NullPointerException.
            return first.getTime().getStartTime().compareTo(second.getTime().getStartTime());
        }
    }
}
