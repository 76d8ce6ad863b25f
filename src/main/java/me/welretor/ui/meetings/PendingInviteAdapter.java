package me.welretor.ui.meetings;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.model.Meeting;

/**
 * The pending invites list: a row with the reason of each meeting that waits for an answer.
 */
public class PendingInviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Meeting> mMeetings = new ArrayList<>();

    /**
     * Does nothing when the meeting is not in the list.
     */
    public void removeMeeting(Meeting meeting) {
        int position = mMeetings.indexOf(meeting);
        if (position != -1) {
            mMeetings.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(mMeetings.get(position).getReason());
    }

    @Override
    public int getItemCount() {
        return mMeetings.size();
    }
}
