/*
 * Shows the meeting_decline layout for the meeting held in its arguments; pressing the decline
 * button sends the decline to the server. On success, a RequestMeetingEvent carrying the meeting
 * and type 8 is posted on the default event bus for its subscribers; on a server error, the base
 * handling runs and a short decline_failed toast is shown.
 */
package me.welretor.ui.meetings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.Meeting;
import me.welretor.ui.BaseFragment;

/**
 * Asks to decline a meeting. Once the server has the decline, event type 8 is posted with the
 * meeting.
 */
public class MeetingDeclineFragment extends BaseFragment {

    public static final String REQUEST = "REQUEST";

    /**
     * The meeting goes into the arguments so that it is still there when the system re-creates the
     * fragment.
     */
    public static MeetingDeclineFragment createInstance(Meeting request) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(REQUEST, request);
        MeetingDeclineFragment fragment = new MeetingDeclineFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_decline, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Read on each view creation and captured as final for the click handler and the request
        // callback.
        final Meeting meeting = (Meeting) getArguments().getSerializable(REQUEST);
        view.findViewById(R.id.decline_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerApi.declineMeeting(meeting, new NetworkRequestCallBack<Object>() {
                    @Override
                    protected void handleResponse(ApiResponse<Object> response) {
                        EventBus.getDefault().post(new RequestMeetingEvent<>(meeting, 8));
                    }

                    @Override
                    protected void handleServerError(ResponseException exception) {
                        // super runs first, so the shared server-error handling still happens
                        // before the toast.
                        super.handleServerError(exception);
                        Toast.makeText(getContext(), R.string.decline_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
