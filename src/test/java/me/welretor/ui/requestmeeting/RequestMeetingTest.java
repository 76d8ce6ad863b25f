/*
 * Checks the meeting request screen under Robolectric. setUp starts the local event server and
 * signs in, then each test calls open() with a start time, taps send and follows the confirmation
 * or error fragment shown in root_container. The server decides whether a slot is free or taken.
 * The third test changes the stored server address and the network state to force a sync error and
 * then clear it. mController is set only by open(), which tearDown relies on.
 */
package me.welretor.ui.requestmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import eventserver.EventServer;
import me.welretor.R;
import me.welretor.TestSupport;
import me.welretor.api.ServerApi;
import me.welretor.model.Meeting;

@RunWith(RobolectricTestRunner.class)
public class RequestMeetingTest {

    private EventServer mServer;
    private ActivityController<RequestMeetingActivity> mController;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        // Sign-in must finish, shown by it starting its next activity, before a test opens the
        // request screen.
        final android.app.Activity login = TestSupport.signIn("ana@example.com").get();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    @After
    public void tearDown() {
        // Every test calls open(), so mController is set by the time this runs.
        mController.pause().stop().destroy();
        mServer.stop();
    }

    @Test
    public void freeSlotIsSentAndShownAsSent() throws Exception {
        // With a free start time, the send must end in the sent status and the server's meetings
        // array must hold four entries.
        open("2027-03-10T16:00:00Z").findViewById(R.id.send_request).performClick();
        TestSupport.waitFor(() -> "Request sent".equals(text(R.id.request_status)));
        assertEquals(4, mServer.getData().getAsJsonArray("meetings").size());
        // After recreation root_container must hold exactly one view, so the restored fragment is
        // not added twice. Home then finishes the activity.
        mController.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((android.view.ViewGroup) mController.get().findViewById(R.id.root_container)).getChildCount());
        shadowOf(mController.get()).clickMenuItem(android.R.id.home);
        assertTrue(mController.get().isFinishing());
    }

    @Test
    public void takenSlotShowsTimeSlotGoneAndChooseNewTimeGoesBack() throws Exception {
        // A start time the server treats as taken leads to the error fragment with the
        // time-slot-gone text.
        open("2027-03-10T15:00:00Z").findViewById(R.id.send_request).performClick();
        TestSupport.waitFor(() -> current() instanceof RequestErrorFragment);
        assertEquals("Time slot gone", text(R.id.messageTitle));
        assertEquals("Choose a new time", text(R.id.new_time));
        // Home from the error fragment goes back to the confirmation fragment, and so does the
        // choose-a-new-time button further down. Each resend hits the same taken slot and fails
        // again.
        shadowOf(mController.get()).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof RequestMeetingConfirmationFragment);

        current().getView().findViewById(R.id.send_request).performClick();
        TestSupport.waitFor(() -> current() instanceof RequestErrorFragment);
        current().getView().findViewById(R.id.new_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof RequestMeetingConfirmationFragment);

        current().getView().findViewById(R.id.send_request).performClick();
        TestSupport.waitFor(() -> current() instanceof RequestErrorFragment);
        // Done in the menu of the error screen finishes the activity.
        shadowOf(mController.get()).clickMenuItem(R.id.done);
        assertTrue(mController.get().isFinishing());
    }

    @Test
    public void syncErrorRetriesOnlyWhenOnline() throws Exception {
        String url = mServer.getUrl();
        // Points requests at an address the test expects to fail. The send then ends in a sync
        // error with a Try again button and a logged metric.
        setServerUrl("http://127.0.0.1:9/");
        open("2027-03-10T16:00:00Z").findViewById(R.id.send_request).performClick();
        TestSupport.waitFor(() -> current() instanceof RequestErrorFragment);
        assertEquals("Try again", text(R.id.new_time));
        assertTrue(ShadowLog.getLogsForTag("Metric").stream().anyMatch(log -> log.msg.startsWith("view meetingSyncError")));
        View banner = mController.get().findViewById(R.id.no_connection_parent_layout);

        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Clearing the active network and broadcasting the connectivity change makes the
        // no-connection banner show.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner is hidden by hand, so the next check proves that retrying while offline shows
        // it again.
        banner.setVisibility(View.GONE);
        current().getView().findViewById(R.id.new_time).performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Restoring the network and the server address makes the retry succeed and return to the
        // confirmation fragment.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        setServerUrl(url);
        current().getView().findViewById(R.id.new_time).performClick();
        TestSupport.waitFor(() -> current() instanceof RequestMeetingConfirmationFragment
                && "Request sent".equals(text(R.id.request_status)));
    }

    private RequestMeetingActivity open(String start) {
        // Builds a request with fixed member IDs, uses the same instant for both day and time, and
        // sets the end 30 × 60 × 1000 = 1,800,000 ms later, which is half an hour.
        Meeting request = new Meeting();
        request.setMeetingRequesterID("101");
        request.setMeetingRequesteeID("102");
        request.setLocation("Booth 12");
        request.setReason("Follow up");
        Date time = Date.from(java.time.Instant.parse(start));
        request.setDay(time);
        request.setTime(time);
        request.setEndTime(new Date(time.getTime() + 30 * 60 * 1000));
        mController = Robolectric.buildActivity(RequestMeetingActivity.class,
                RequestMeetingActivity.createIntent(RuntimeEnvironment.getApplication(), request)).setup();
        return mController.get();
    }

    /**
     * commit() writes synchronously, so the new address is in place before the next send.
     */
    private void setServerUrl(String url) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ServerApi.SERVER_URL_SETTING, url).commit();
    }

    private Fragment current() {
        return mController.get().getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    /**
     * Reads the text of a view in the current fragment, returning null if that view has no such
     * id.
     */
    private String text(int id) {
        TextView view = current().getView().findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
