/*
 * Runs the meetings screens under Robolectric against a local event server that setUp starts and
 * tearDown stops. Each activity test signs in first, so MeetingActivity receives the intent that
 * the sign-in screen starts. Tests move through the list, details and decline fragments shown in
 * root_container, and check both the views and the server's stored data. The helpers read
 * mActivity, so startMeetingActivity or openMeetings must run before current(), color() or text()
 * on fragment views.
 */
package me.welretor.ui.meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import eventserver.EventServer;
import me.welretor.R;
import me.welretor.TestSupport;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.Meeting;

@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    private EventServer mServer;
    /**
     * Stays null until a test starts an activity; the static-status test never does.
     */
    private ActivityController<MeetingActivity> mController;
    private MeetingActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Drives the activity through pause, stop and destroy before the server stops. This is
        // skipped when no activity was built.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        mServer.stop();
    }

    @Test
    public void listDropsDeclinedSortsByStartAndShowsStatus() throws Exception {
        // The adapter holds three items, and the rows checked below are children 1 and 2 of the
        // list.
        RecyclerView list = openMeetings();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Pricing talk", text(list.getChildAt(1), R.id.meeting_title));
        assertEquals("Wednesday, March 10, 9:00 AM – 9:30 AM", text(list.getChildAt(1), R.id.date_time));
        assertEquals("Lounge B", text(list.getChildAt(1), R.id.location));
        assertEquals("Waiting for your reply", text(list.getChildAt(1), R.id.meeting_status));
        // Status colours are read from the row's indicator drawable and compared with framework
        // colours: orange for waiting and green for confirmed.
        assertEquals(color(android.R.color.holo_orange_dark), statusColor(list.getChildAt(1)));
        assertEquals("Product demo", text(list.getChildAt(2), R.id.meeting_title));
        assertEquals("Confirmed", text(list.getChildAt(2), R.id.meeting_status));
        assertEquals(color(android.R.color.holo_green_dark), statusColor(list.getChildAt(2)));

        // Recreation must restore the list with three children and leave exactly one view in
        // root_container, so a restored fragment is not stacked on top of a new one.
        mController.recreate();
        mActivity = mController.get();
        final RecyclerView restored = mActivity.findViewById(R.id.scheduledMeetings);
        TestSupport.waitFor(() -> restored.getChildCount() == 3);
        assertEquals(1, ((ViewGroup) mActivity.findViewById(R.id.root_container)).getChildCount());
        // Home from the menu ends the screen with RESULT_CANCELED.
        shadowOf(mActivity).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void otherMembersPendingMeetingReadsAsWaitingForAReply() {
        // Calls the static status helper directly with a context, with no activity or server
        // needed.
        assertEquals("Waiting for a reply",
                MeetingDetailsFragment.getMeetingStatus(RuntimeEnvironment.getApplication(), "999", 0));
    }

    @Test
    public void noMeetingsShowsTheEmptyView() throws Exception {
        // Replaces the server's meetings with an empty array before sign-in, so the list loads
        // nothing. The empty view must then show and the progress indicator must be gone.
        mServer.getData().add("meetings", new JsonArray());
        startMeetingActivity("ana@example.com");
        TestSupport.waitFor(() -> mActivity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mActivity.findViewById(R.id.base_list_progress).getVisibility());
    }

    @Test
    public void rowOpensDetailsWithTheOtherMemberAndHomeReturns() throws Exception {
        // Clicking the row must open the details. The wait covers both the fragment swap and the
        // filled-in name, which can arrive later than the fragment.
        openMeetings().getChildAt(1).performClick();
        TestSupport.waitFor(() -> current() instanceof MeetingDetailsFragment
                && "Dana Lee".equals(text(current().getView(), R.id.name)));
        Fragment details = current();
        assertEquals("Litware", text(details.getView(), R.id.company));
        assertEquals("Designer", text(details.getView(), R.id.title));
        assertEquals("Volume pricing for 2027", text(details.getView(), R.id.message));
        assertEquals("Wed, Mar 10, 9:00 AM – 9:30 AM", text(details.getView(), R.id.meeting_time));
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.meeting_button).getVisibility());
        assertEquals("Confirm meeting", text(details.getView(), R.id.meeting_button_title));

        // Home is sent to the fragment itself. Idling the main looper runs the queued fragment
        // change before the check.
        details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(current() instanceof MeetingListFragment);
    }

    @Test
    public void meetingButtonReturnsToTheList() throws Exception {
        openMeetings();
        // Opens the details by posting a RequestMeetingEvent on the default EventBus instead of
        // clicking a row. Idling the main looper lets the resulting fragment change run.
        EventBus.getDefault().post(new RequestMeetingEvent<>(meeting(), 5));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View button = current().getView().findViewById(R.id.meeting_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(current() instanceof MeetingListFragment);
        // With the list back on top, a back press finishes the activity.
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void declineFromTheDetailsSendsItAndReturnsToTheListWithoutIt() throws Exception {
        openMeetings().getChildAt(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Decline first shows the decline fragment, and that fragment's own button sends the
        // decline.
        current().getView().findViewById(R.id.meeting_decline).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(current() instanceof MeetingDeclineFragment);
        current().getView().findViewById(R.id.decline_button).performClick();
        // Waits until the list is back with its view built and two rows, the declined meeting
        // having been dropped.
        TestSupport.waitFor(() -> current() instanceof MeetingListFragment && current().getView() != null
                && ((RecyclerView) current().getView().findViewById(R.id.scheduledMeetings)).getChildCount() == 2);
        assertEquals("Product demo", text(((RecyclerView) current().getView().findViewById(R.id.scheduledMeetings))
                .getChildAt(1), R.id.meeting_title));
        // Checks that the change reached the server: the invite status of the second member of the
        // second stored meeting must now read 2.
        assertEquals(2, mServer.getData().getAsJsonArray("meetings").get(1).getAsJsonObject()
                .getAsJsonArray("members").get(1).getAsJsonObject().get("inviteStatusID").getAsInt());
    }

    @Test
    public void ownRequestShowsTheInviteeInItsDetails() throws Exception {
        // Signs in as a different user, whose list has two rows.
        startMeetingActivity("ben@example.com");
        final RecyclerView list = mActivity.findViewById(R.id.scheduledMeetings);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        TestSupport.waitFor(() -> current() instanceof MeetingDetailsFragment
                && "Ana Silva".equals(text(current().getView(), R.id.name)));
        // The details show two-letter initials for both the signed-in user and the other member.
        assertEquals("BC", text(current().getView(), R.id.current_user));
        assertEquals("AS", text(current().getView(), R.id.meeting_person));
    }

    /**
     * Signs in, starts the activity and waits until the list is visible with three rows, then
     * returns the list.
     */
    private RecyclerView openMeetings() throws Exception {
        startMeetingActivity("ana@example.com");
        final RecyclerView list = mActivity.findViewById(R.id.scheduledMeetings);
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
        return list;
    }

    private void startMeetingActivity(String email) throws Exception {
        // Waits for the sign-in screen to start its next activity, then builds MeetingActivity
        // from that same intent, so it starts the way it would after a real sign-in.
        final Activity login = TestSupport.signIn(email).get();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        mController = Robolectric.buildActivity(MeetingActivity.class, intent).setup();
        mActivity = mController.get();
    }

    /**
     * A meeting with only its IDs set, which is all the request event in
     * meetingButtonReturnsToTheList is given.
     */
    private Meeting meeting() {
        Meeting meeting = new Meeting();
        meeting.setMeetingID("m2");
        meeting.setMeetingRequesterID("105");
        meeting.setMeetingRequesteeID("101");
        return meeting;
    }

    /**
     * Returns the fragment now in root_container, or null if there is none.
     */
    private Fragment current() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads the fill colour of the row's status indicator from its GradientDrawable colour state
     * list.
     */
    private int statusColor(View row) {
        GradientDrawable icon = (GradientDrawable) ((android.widget.ImageView) row.findViewById(R.id.status_indicator_icon)).getDrawable();
        return icon.getColor().getDefaultColor();
    }

    private int color(int id) {
        return mActivity.getResources().getColor(id);
    }
}
