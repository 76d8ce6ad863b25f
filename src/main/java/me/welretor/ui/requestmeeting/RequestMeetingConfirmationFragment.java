/*
 * Packs the meeting and the send-now flag into the arguments in createInstance, then reads them
 * back in onViewCreated to fill the summary and wire the send button. The views kept in mStatus
 * and mSendButton, and the meeting kept in mRequest, are all set in onViewCreated, so sendRequest
 * can run only after that. sendRequest hides the button, shows a sending status and hands the
 * meeting to ServerApi. Its callback either marks the request sent or replaces this screen with a
 * RequestErrorFragment.
 */
package me.welretor.ui.requestmeeting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.HttpURLConnection;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Meeting;
import me.welretor.ui.BaseFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

/**
 * Shows a meeting request and sends it, at once when sendNow is set, else on the send button.
 * A time slot that the server refuses as taken opens the time-slot-gone screen; any other failure
 * opens the sync-error screen, which can send it again.
 */
public class RequestMeetingConfirmationFragment extends BaseFragment {

    /**
     * Argument keys shared by createInstance and onViewCreated. REQUEST holds the serialized
     * Meeting and SEND_NOW holds a boolean, so both sides must use the same keys.
     */
    public static final String REQUEST = "REQUEST";
    public static final String SEND_NOW = "sendNow";

    /**
     * Taken from the arguments in onViewCreated. It is handed on to the sync-error screen so that
     * screen can send it again.
     */
    private Meeting mRequest;
    private TextView mStatus;
    private View mSendButton;

    /**
     * The meeting goes in through putSerializable, so Meeting must be Serializable for the
     * arguments to survive being saved and restored.
     */
    public static RequestMeetingConfirmationFragment createInstance(Meeting request, boolean sendNow) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(REQUEST, request);
        arguments.putBoolean(SEND_NOW, sendNow);
        RequestMeetingConfirmationFragment fragment = new RequestMeetingConfirmationFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onOptionsItemSelected never receives the action bar's home item.
        setHasOptionsMenu(true);
    }

    /**
     * Home on the first screen leaves the activity, as home on the meetings list does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing the activity closes every screen of the request flow at once, rather than
            // popping only this fragment.
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.request_meeting_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setFlockActionBarTitle(R.string.request_meeting_title);
        mRequest = (Meeting) getArguments().getSerializable(REQUEST);
        // The event config is read and parsed from the raw resource on each call. Dates are shown
        // in the event's time zone, not the device's. The day and the start and end times fill
        // short_date_format, and the location and reason follow on their own lines.
        String timeZone = CloudConfigFileManager.getEventConfig(WelreTorApplication.getInstance()).getTimeZone();
        ((TextView) view.findViewById(R.id.request_summary)).setText(getString(R.string.short_date_format,
                DateUtils.getDateString(DateUtils.DATE_FORMAT.SHORT_DATE_MONTH_DAY_FORMAT, mRequest.getDay(), timeZone),
                DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, mRequest.getTime(), timeZone),
                DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, mRequest.getEndTime(), timeZone))
                + "\n" + mRequest.getLocation() + "\n" + mRequest.getReason());
        mStatus = (TextView) view.findViewById(R.id.request_status);
        mSendButton = view.findViewById(R.id.send_request);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
        // This must come after mStatus and mSendButton are assigned, because sendRequest uses both
        // of them.
        if (getArguments().getBoolean(SEND_NOW)) {
            sendRequest();
        }
    }

    private void sendRequest() {
        // Hiding the button keeps a second tap from sending the same request while one is in
        // flight.
        mSendButton.setVisibility(View.GONE);
        mStatus.setText(R.string.sending_request);
        ServerApi.requestMeeting(mRequest, new NetworkRequestCallBack<Meeting>() {
            @Override
            protected void handleResponse(ApiResponse<Meeting> response) {
                // On success only the status text changes, and the send button stays hidden.
                mStatus.setText(R.string.request_sent);
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                // Keeps the base callback's own handling before this screen navigates away.
                super.handleServerError(exception);
                // HTTP 409 (Conflict) means the slot was taken, so no meeting is passed and the
                // error screen offers CHOOSE_NEW_TIME_TYPE, since resending the same slot cannot
                // succeed. Any other code passes mRequest with SYNC_ERROR_TYPE so the error screen
                // can resend it.
                if (exception.getCode() == HttpURLConnection.HTTP_CONFLICT) {
                    nextFragment(RequestErrorFragment.createInstance(getString(R.string.time_slot_gone_title),
                            getString(R.string.time_slot_gone_message), null,
                            RequestErrorFragment.CHOOSE_NEW_TIME_TYPE), true);
                } else {
                    nextFragment(RequestErrorFragment.createInstance(getString(R.string.trouble_syncing_title),
                            getString(R.string.trouble_syncing_message), mRequest,
                            RequestErrorFragment.SYNC_ERROR_TYPE), true);
                }
            }
        });
    }
}
