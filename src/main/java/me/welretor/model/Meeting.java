/*
 * A Gson data holder, sent as a request body and read back from replies, and Serializable so it
 * can go into an Intent or Bundle. It carries both participants' ids and also their User objects.
 * Its Date fields travel in ServerApi's DATE_FORMAT.
 */
package me.welretor.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A meeting between two attendees, or the request for one.
 */
public class Meeting implements Serializable {

    /**
     * Gson maps fields by name, so renaming any field here changes the JSON keys sent and read.
     */
    private String meetingID;
    private String meetingRequesterID;
    private String meetingRequesteeID;
    /**
     * Kept as the server's integer code.
     */
    private int inviteStatusID;
    /**
     * day, time and endTime are separate Dates. Each is serialized with the full date-time
     * pattern, so day carries a time and time carries a date.
     */
    private Date day;
    private Date time;
    private Date endTime;
    /**
     * There is no setter; only Gson fills minutes, from a server reply. A Meeting built in code
     * sends 0.
     */
    private int minutes;
    private String location;
    private String reason;
    /**
     * Full User objects sit next to the id strings. Setting one does not update the matching id
     * field, so the two are kept in step by the caller.
     */
    private User meetingRequestor;
    private User meetingRequestee;

    public String getMeetingID() {
        return meetingID;
    }

    public void setMeetingID(String meetingID) {
        this.meetingID = meetingID;
    }

    public String getMeetingRequesterID() {
        return meetingRequesterID;
    }

    public void setMeetingRequesterID(String meetingRequesterID) {
        this.meetingRequesterID = meetingRequesterID;
    }

    public String getMeetingRequesteeID() {
        return meetingRequesteeID;
    }

    public void setMeetingRequesteeID(String meetingRequesteeID) {
        this.meetingRequesteeID = meetingRequesteeID;
    }

    public int getInviteStatusID() {
        return inviteStatusID;
    }

    public void setInviteStatusID(int inviteStatusID) {
        this.inviteStatusID = inviteStatusID;
    }

    public Date getDay() {
        return day;
    }

    public void setDay(Date day) {
        this.day = day;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * The length of the meeting, or 0 when the end time gives it.
     */
    public int getMinutes() {
        return minutes;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public User getMeetingRequestor() {
        return meetingRequestor;
    }

    public void setMeetingRequestor(User meetingRequestor) {
        this.meetingRequestor = meetingRequestor;
    }

    public User getMeetingRequestee() {
        return meetingRequestee;
    }

    public void setMeetingRequestee(User meetingRequestee) {
        this.meetingRequestee = meetingRequestee;
    }
}
