/*
 * Shows an error screen in the meeting request flow for one of two cases, a taken time slot or a
 * sync failure, chosen by the ERROR_TYPE argument that createInstance stores. onViewCreated reads
 * the arguments and sets errorType. onStart, the menu handlers and the action button all switch on
 * that field, so an unknown type gets no title, metrics or button action. Several handlers cast
 * the host to RequestMeetingActivity, so it must be one. A network banner found in onCreateView is
 * shown or hidden by network callbacks and by the retry path.
 */
package me.welretor.ui.requestmeeting;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.Meeting;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.channels.NetworkStateReceiver;
import me.welretor.ui.util.UIUtils;

public class RequestErrorFragment extends BaseFragment implements NetworkStateReceiver.NetworkChangeEventListener {
    public static final String ERROR_TYPE = "ErrorType";
    public static final String TITLE = "Title";
    public static final String MESSAGE = "message";
    public static final String RETRY_MEETING_REQUEST = "retryMeetingRequest";
    /**
     * These are the accepted errorType values; any other value leaves errorType at 0, which
     * matches no case below.
     */
    public static final int CHOOSE_NEW_TIME_TYPE = 1;
    public static final int SYNC_ERROR_TYPE = 2;
    @InjectView(R.id.message)
    TextView message;
    @InjectView(R.id.messageTitle)
    TextView messageTitle;
    @InjectView(R.id.icon)
    ImageView mIcon;
    @InjectView(R.id.new_time)
    TextView mNewTime;
    private int errorType;
    /**
     * The request to resend from the sync error screen; when it is null, retrying only toggles the
     * banner.
     */
    private Meeting mRetryMeetingRequest;
    private LinearLayout mNetworkBanner;

    /**
     * Packs the screen's inputs into the fragment arguments; the Meeting is stored as a
     * Serializable and read back in onViewCreated.
     */
    public static RequestErrorFragment createInstance(String title, String message, Meeting retryMeetingRequest, int errorType) {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(MESSAGE, message);
        bundle.putInt(ERROR_TYPE, errorType);
        bundle.putSerializable(RETRY_MEETING_REQUEST, retryMeetingRequest);

        RequestErrorFragment fragment = new RequestErrorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onReceive(boolean isDataAvailable) {
        if(!isDataAvailable) {
            mNetworkBanner.setVisibility(View.VISIBLE);
        } else {
            mNetworkBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears any items already in the menu so the screen shows only the done menu.
        menu.clear();
        menuInflater.inflate(R.menu.done_menu, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.request_meeting_error, container, false);
        mNetworkBanner = (LinearLayout) layout.findViewById(R.id.no_connection_parent_layout);
        return layout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            // Up navigation logs a back metric for the current type and hands control back to the
            // activity, while done logs its own metric and finishes the whole activity.
            case android.R.id.home:
                switch (errorType) {
                    case CHOOSE_NEW_TIME_TYPE:
                        trackMetrics("meetingBackButton", "meetingTimeSlotGone");
                        break;
                    case SYNC_ERROR_TYPE:
                        trackMetrics("meetingBackButton", "meetingSyncError");
                        break;
                }
                ((RequestMeetingActivity) getActivity()).onFragmentReturn();
                returnValue = true;
                break;
            case R.id.done:
                switch (errorType) {
                    case CHOOSE_NEW_TIME_TYPE:
                        trackMetrics("meetingDoneButton", "meetingTimeSlotGone");
                        break;
                    case SYNC_ERROR_TYPE:
                        trackMetrics("meetingDoneButton", "meetingSyncError");
                        break;
                }
                getActivity().finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs after onViewCreated, so errorType already holds the type from the arguments.
        switch (errorType) {
            case CHOOSE_NEW_TIME_TYPE:
                ((RequestMeetingActivity) getActivity()).trackViewMetrics("meetingTimeSlotGone");
                break;
            case SYNC_ERROR_TYPE:
                ((RequestMeetingActivity) getActivity()).trackViewMetrics("meetingSyncError");
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.inject(this, view);

        Bundle bundle = getArguments();
        // Reads from the same arguments Bundle as the bundle variable above.
        mRetryMeetingRequest = (Meeting)getArguments().getSerializable(RETRY_MEETING_REQUEST);
        String title = bundle.getString(TITLE);
        String messageText = bundle.getString(MESSAGE);
        messageTitle.setText(title);
        message.setText(messageText);

        // This switch is the only place errorType is assigned, and the title, icon and button
        // label all follow from it.
        int screenType = bundle.getInt(ERROR_TYPE);
        switch (screenType) {
            case CHOOSE_NEW_TIME_TYPE:
                errorType = CHOOSE_NEW_TIME_TYPE;
                setFlockActionBarTitle(R.string.time_slot_gone_title);
                mIcon.setImageResource(R.drawable.time_taken);
                mNewTime.setText(R.string.new_time_button);
                break;
            case SYNC_ERROR_TYPE:
                errorType = SYNC_ERROR_TYPE;
                setFlockActionBarTitle(R.string.trouble_syncing_title);
                mIcon.setImageResource(R.drawable.trouble_synching);
                mNewTime.setText(R.string.try_again);
                break;
        }

        // Requires the button background to be a GradientDrawable; its outline gets a 2-pixel
        // stroke in the theme's primary colour.
        GradientDrawable bgShape = (GradientDrawable) mNewTime.getBackground();
        int primaryColor = UIUtils.getPrimaryColor(view.getContext());
        bgShape.setStroke(2, primaryColor);
        mNewTime.setTextColor(getResources().getColor(android.R.color.black));

        mNewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(errorType) {
                    case CHOOSE_NEW_TIME_TYPE:
                        trackMetrics("meetingChooseNewTimeButton", "meetingTimeSlotGone");
                        // Two pops step back two entries on the back stack, past this screen and
                        // the one beneath it.
                        getFragmentManager().popBackStack();
                        getFragmentManager().popBackStack();
                        break;
                    case SYNC_ERROR_TYPE:
                        trackMetrics("meetingTrySyncAgainButton", "meetingSyncError");
                        retrySendingMeetingRequest();
                        break;
                }
            }
        });

    }

    /**
     * When offline, only the banner shows and nothing is sent. When online, the banner hides, and
     * if there is a request, this screen is popped and replaced by a confirmation fragment created
     * from the same Meeting.
     */
    private void retrySendingMeetingRequest() {
        if(!WelreTorApplication.getInstance().checkNetworkService()) {
            mNetworkBanner.setVisibility(View.VISIBLE);
        } else {
            mNetworkBanner.setVisibility(View.GONE);
            if(mRetryMeetingRequest != null) {
                getFragmentManager().popBackStack();
                nextFragment(RequestMeetingConfirmationFragment.createInstance(mRetryMeetingRequest, true), true);
            }
        }

    }

    /**
     * Logs an "action" metric with the given identifier and the screen name under "View".
     */
    private void trackMetrics(String identifier, String viewName) {
        MetricBuilder.create("action", identifier)
                .addMetadata("View", viewName)
                .track();
    }

    /**
     * A source-only annotation with no members, so it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorType {

    }

}
