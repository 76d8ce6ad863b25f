/*
 * Feeds a RecyclerView with a header at position 0 and then one row per MeetingListResponse, so
 * each position after the header maps to the allMeetings index one lower. setAllMeetings supplies
 * the rows and also the time zone, read from the cloud event config, that binding uses to print
 * dates. Each row shows the title, date and times, location and the first member's invite status
 * with a coloured dot. Tapping a row builds a Meeting from it, logs a metric and posts the Meeting
 * on the EventBus. The separate meetings list is changed only by setMeetings and removeMeeting,
 * and binding does not read it.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.Admin;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingListResponse;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.StringUtils;

public class ScheduledMeetingsAdapter extends RecyclerView.Adapter<ScheduledMeetingsAdapter.RowHolder> {

    /**
     * View types returned by getItemViewType: 0 for the header and 1 for a meeting row.
     */
    public static final int SCHEDULE = 1;
    public static final int SCHEDULED_TITLE = 0;
    /**
     * Invite status IDs compared against MeetingMember.getInviteStatusID; they reuse the numbers
     * of the view types but are a separate scheme.
     */
    public static final int ACCEPTED = 1;
    public static final int PENDING = 0;
    public static final int DECLINED = 2;
    private LayoutInflater layoutInflater;
    private List<Meeting> meetings = new ArrayList<>();
    private List<MeetingListResponse> allMeetings = new ArrayList<>();
    /**
     * Assigned in setAllMeetings together with the rows, and passed to every DateUtils call when
     * binding.
     */
    private String timeZone;

    public void setMeetings(List<Meeting> meetings) {
        this.meetings = meetings;
        notifyDataSetChanged();
    }

    public void setAllMeetings(List<MeetingListResponse> meetings) {
        this.allMeetings = meetings;
        // The time zone is read from the event config only when rows are set, so a later config
        // change shows only after the next call.
        Admin admin = CloudConfigFileManager.getEventConfig(WelreTorApplication.getInstance());
        timeZone = admin.getTimeZone();
        notifyDataSetChanged();
    }

    /**
     * Finds the meeting by equals in the meetings list and notifies that index; when the meeting
     * is absent, indexOf gives -1 and nothing changes.
     */
    public void removeMeeting(Meeting meeting) {
        int position = meetings.indexOf(meeting);
        if (position != -1) {
            meetings.remove(meeting);
            notifyItemRemoved(position);
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The inflater is created from the first parent and then reused; onBindViewHolder also
        // takes its Context from it, which works because a holder is always created before it is
        // bound.
        if (layoutInflater == null) {
            Context context = parent.getContext();
            layoutInflater = LayoutInflater.from(context);
        }
        View inflatedView = null;
        // getItemViewType yields only these two values, so inflatedView is always assigned.
        switch (viewType) {
            case SCHEDULED_TITLE:
                inflatedView = layoutInflater.inflate(R.layout.scheduled_meeting_header, parent, false);
                break;
            case SCHEDULE:
                inflatedView = layoutInflater.inflate(R.layout.scheduled_meeting_row, parent, false);
                break;
        }
        return new RowHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {

        // Position 0 yields null, so the header row is left exactly as inflated and none of the
        // binding below runs for it.
        final MeetingListResponse meetingListItem = getMeeting(position);
        if (meetingListItem != null) {

            holder.mMeetingTitle.setText(meetingListItem.getTitle());

            final MeetingListResponse.MeetingTime meetingTime = meetingListItem.getTime();
            if (meetingTime != null) {
                // Fills the scheduled_date_time string with three values, each formatted in
                // timeZone: the start's date, the start's time and the end's time.
                holder.mDateTime.setText(layoutInflater.getContext().getString(R.string.scheduled_date_time,
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.DATE_MONTH_DAY_FORMAT,
                                meetingTime.getStartTime(), timeZone),
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT,
                                meetingTime.getStartTime(), timeZone),
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT,
                                meetingTime.getEndTime(), timeZone))
                );
            }


            List<MeetingListResponse.MeetingMember> meetingMemberList = meetingListItem.getMembers();
            MeetingListResponse.MeetingMember meetingMember = null;
            // Only the first member drives the status dot and text; with a null or empty member
            // list both are left as they were.
            if (meetingMemberList != null && !meetingMemberList.isEmpty()) {
                //Get the first member in the list
                meetingMember = meetingMemberList.get(0);

                if (meetingMember != null) {
                    setMeetingStatusIndicatorColor(holder, meetingMember);
                    int inviteStatusID = meetingMember.getInviteStatusID();
                    String meetingMemberId = String.valueOf(meetingMember.getMemberID());
                    // The status text comes from MeetingDetailsFragment.getMeetingStatus, built
                    // from the member id and the invite status.
                    final String meetingStatus = MeetingDetailsFragment.getMeetingStatus(layoutInflater.getContext(), meetingMemberId, inviteStatusID);
                    holder.mMeetingStatus.setText(meetingStatus);
                }
            }

            holder.mLocation.setText(meetingListItem.getLocation());

            final String requesterID = String.valueOf(meetingListItem.getRequesterID());
            // Copied into a final local so the anonymous listener can capture it.
            final MeetingListResponse.MeetingMember finalMeetingMember = meetingMember;
            // Each bind attaches a fresh listener whose Meeting field is built once, from this
            // row's data, when the listener is created and not at click time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                // No meeting can be formed without a time or a member
                Meeting meeting = meetingTime != null && finalMeetingMember != null ? formMeetingObject(
                        meetingListItem.getMeetingID(),
                        finalMeetingMember,
                        meetingTime.getStartTime(),
                        meetingTime.getEndTime(),
                        meetingListItem.getLocation(),
                        meetingListItem.getDescription(),
                        requesterID
                ) : null;

                @Override
                public void onClick(View v) {
                    // When the row had no time or no member, the click logs no metric and posts
                    // nothing.
                    if (meeting != null) {
                        trackMeetingListItemClickMetric(meeting.getMeetingID());
                        EventBus.getDefault().post(new RequestMeetingEvent<>(meeting, 9));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the header, so with no meetings the list still shows the header
        // alone.
        return allMeetings.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 0 is the header and position 3 is a row bound to
        // allMeetings.get(2).
        return position == 0 ? SCHEDULED_TITLE :
                SCHEDULE;
    }

    private MeetingListResponse getMeeting(int position) {
        return (position == 0) ? null : allMeetings.get(position - 1);
    }

    /**
     * Builds the Meeting posted on click: the member becomes the requestee, startTime fills both
     * the day and the time, and the description becomes the reason.
     */
    private Meeting formMeetingObject(
            @NonNull String meetingID,
            @NonNull MeetingListResponse.MeetingMember meetingMember,
            @NonNull Date startTime, @NonNull Date endTime,
            @NonNull String location, @NonNull String reason, @NonNull String requesterID) {
        Meeting meeting = new Meeting();
        meeting.setMeetingID(meetingID);
        meeting.setMeetingRequesteeID(String.valueOf(meetingMember.getMemberID()));
        meeting.setInviteStatusID(meetingMember.getInviteStatusID());
        meeting.setDay(startTime);
        meeting.setTime(startTime);
        meeting.setEndTime(endTime);
        meeting.setLocation(location);
        meeting.setReason(reason);
        meeting.setMeetingRequesterID(requesterID);
        return meeting;
    }

    /**
     * Holds the views looked up once per inflated row; any id the layout lacks leaves its field
     * null.
     */
    static class RowHolder extends RecyclerView.ViewHolder {

        TextView mMeetingTitle;
        TextView mDateTime;
        TextView mLocation;
        TextView mMeetingStatus;
        ImageView mStatusIndicatorIcon;
        TextView mNumScheduled;

        public RowHolder(View itemView) {
            super(itemView);
            mMeetingTitle = (TextView) itemView.findViewById(R.id.meeting_title);
            mDateTime = (TextView) itemView.findViewById(R.id.date_time);
            mLocation = (TextView) itemView.findViewById(R.id.location);
            mMeetingStatus = (TextView) itemView.findViewById(R.id.meeting_status);
            mStatusIndicatorIcon = (ImageView) itemView.findViewById(R.id.status_indicator_icon);
            mNumScheduled = (TextView) itemView.findViewById(R.id.num_scheduled);
        }
    }

    /**
     * Tints the row's mutated status drawable: green for accepted, orange for pending when the
     * member is the signed-in user and gray for other pending members. DECLINED and any other
     * status leave the colour as it was.
     */
    private void setMeetingStatusIndicatorColor(@NonNull RowHolder rowHolder,
                                                @NonNull MeetingListResponse.MeetingMember meetingMember) {

        Context applicationContext = WelreTorApplication.getInstance().getApplicationContext();
        String currentUserId = StateManager.getUserId(applicationContext);
        int inviteStatusID = meetingMember.getInviteStatusID();
        // The member id is turned into a string so it can be compared with the user id from
        // StateManager.
        String meetingMemberID = String.valueOf(meetingMember.getMemberID());

        // The cast requires the indicator's drawable to be a GradientDrawable; any other type
        // throws here. Mutated so that each row keeps its own colour.
        GradientDrawable statusIcon = (GradientDrawable) rowHolder.mStatusIndicatorIcon.getDrawable().mutate();

        switch (inviteStatusID) {
            case ACCEPTED:
                statusIcon.setColor(applicationContext.getResources().getColor(android.R.color.holo_green_dark));
                break;
            case PENDING:

                // Pending invites addressed to the current user are highlighted
                if (StringUtils.isNotBlank(meetingMemberID) &&
                        currentUserId.equals(meetingMemberID)) {

                    statusIcon.setColor(applicationContext.
                            getResources().getColor(android.R.color.holo_orange_dark));

                } else {

                    // Pending invites for anyone else are shown in gray
                    statusIcon.setColor(applicationContext.
                            getResources().getColor(
                            R.color.dark_gray_text_color));
                }
                break;
            default:
                break;
        }
        rowHolder.mStatusIndicatorIcon.setImageDrawable(statusIcon);
    }

    /**
     * Logs an "action" metric named meetingDetailsButton, tagged with the meeting id.
     */
    private void trackMeetingListItemClickMetric(String meetingID) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("meetingDetailsButton")
                .addMetadata("MeetingId", meetingID)
                .track();
    }
}
