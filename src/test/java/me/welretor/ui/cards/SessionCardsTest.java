/*
 * Each test first clears the user-context cache, signs in and waits until the cache marks session
 * s1 waitlisted, which shows the sign-in sync has run. open builds an activity from an intent and
 * waits for its content, and mController always holds the latest one so tearDown can destroy it.
 * The cards' fields are read directly because the test shares their package.
 */
package me.welretor.ui.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import eventserver.EventServer;
import me.welretor.R;
import me.welretor.TestSupport;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.events.ApiSyncStatus;
import me.welretor.job.JobStatusEvent;
import me.welretor.ui.agenda.SessionDetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class SessionCardsTest {

    private EventServer mServer;
    /**
     * Every test must assign this, since tearDown pauses it. Because open overwrites it, a test
     * destroys the current controller by hand before opening another screen.
     */
    private ActivityController<? extends Activity> mController;

    @Before
    public void setUp() throws Exception {
        // Cleared before signing in, so the wait below passes only once the sign-in's sync has
        // filled the cache again.
        UserContextCacheImpl.getInstance().setUserContext(Collections.<String>emptySet(), Collections.<String>emptySet());
        mServer = TestSupport.startServer();
        TestSupport.signIn("ana@example.com");
        TestSupport.waitFor(() -> UserContextCacheImpl.getInstance().isWaitlisted("s1"));
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
        mServer.stop();
    }

    @Test
    public void descriptionCardCollapsesExpandsShowsWaitlistAndTogglesBookmark() throws Exception {
        Activity activity = open(SessionDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), "s1"));
        CollapsableAgendaCardView card = activity.findViewById(R.id.session_description_card);
        assertEquals("Designing for the show floor", card.mTitle.getText().toString());
        assertEquals("Hall A, 10:00", card.mSubTitle.getText().toString());
        // The description reaches the WebView through loadDataWithBaseURL, so the test checks the
        // data that was passed in.
        assertTrue(shadowOf(card.getWebView()).getLastLoadDataWithBaseURL().data.contains("fairs & what"));
        assertEquals(View.VISIBLE, card.mWaitlistTextView.getVisibility());
        // A long description starts at COLLAPSED_SIZE, and the collapse button opens it to
        // WRAP_CONTENT.
        assertEquals(CollapsableAgendaCardView.COLLAPSED_SIZE, card.getWebView().getLayoutParams().height);
        card.mCollapseButton.performClick();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, card.getWebView().getLayoutParams().height);
        assertEquals("See less", card.mCollapseButton.getText().toString());

        assertEquals(R.drawable.bookmark_add, imageOf(card.mAgendaButton));
        // The icon changes at once on click, while the bookmark reaches user 101's context on the
        // server asynchronously.
        card.mAgendaButton.performClick();
        assertEquals(R.drawable.bookmark_added, imageOf(card.mAgendaButton));
        TestSupport.waitFor(() -> mServer.getData().getAsJsonObject("userContexts").getAsJsonObject("101")
                .getAsJsonArray("bookmarks").size() == 1);
        // Emptying the cache and posting SYNC_COMPLETE turns the icon back, showing that the card
        // redraws from the cache on sync events.
        UserContextCacheImpl.getInstance().setUserContext(Collections.<String>emptySet(), Collections.<String>emptySet());
        EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE));
        assertEquals(R.drawable.bookmark_add, imageOf(card.mAgendaButton));
    }

    @Test
    public void shortDescriptionHasNoCollapseButtonAndNoFilesHidesTheCard() throws Exception {
        // A session id the server does not know must still open, and tapping its bookmark button
        // must not throw.
        mController = Robolectric.buildActivity(SessionDetailsActivity.class,
                SessionDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), "nope")).setup();
        ((CollapsableAgendaCardView) mController.get().findViewById(R.id.session_description_card)).mAgendaButton.performClick();
        mController.pause().stop().destroy();
        Activity activity = open(SessionDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), "s2"));
        CollapsableAgendaCardView card = activity.findViewById(R.id.session_description_card);
        // s2's short description, no waitlist and no files hide the collapse button, the waitlist
        // text and the whole files card.
        assertEquals(View.GONE, card.mCollapseButton.getVisibility());
        assertEquals(View.GONE, card.mWaitlistTextView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.session_files_card).getVisibility());
    }

    @Test
    public void filesCardCapsRowsOpensUrlsAndViewsAll() throws Exception {
        Activity activity = open(SessionDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), "s1"));
        FilesAndLinksCard card = activity.findViewById(R.id.session_files_card);
        assertEquals("5 files", card.mSubtitle.getText().toString());
        // The cap is checked through the child count of the rows' parent: 7 here, against 11 on
        // the view-all screen.
        assertEquals(7, ((ViewGroup) card.getListViewChild(0).getParent()).getChildCount());
        assertEquals("https://files.example.com/floor-plan.png", rowText(card, 3));
        assertEquals("View all Files", card.mViewAllFooter.getText().toString());

        // A fake browser resolves ACTION_VIEW for the slides URL, so tapping row 1 starts an
        // activity. Row 5 has no handler registered, so the card shows a toast instead.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Uri slides = Uri.parse("https://files.example.com/slides.pdf");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, slides), browser);
        card.getListViewChild(1).performClick();
        assertEquals(slides, shadowOf(activity).getNextStartedActivity().getData());
        card.getListViewChild(5).performClick();
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast());

        card.mViewAllFooter.performClick();
        Intent viewAll = shadowOf(activity).getNextStartedActivity();
        mController.pause().stop().destroy();
        // The view-all screen holds the card as the first child of root_container and hides the
        // footer there.
        FilesAndLinksCard all = (FilesAndLinksCard) ((ViewGroup) open(viewAll).findViewById(R.id.root_container)).getChildAt(0);
        assertEquals(11, ((ViewGroup) all.getListViewChild(0).getParent()).getChildCount());
        assertEquals(View.GONE, all.mViewAllFooter.getVisibility());
    }

    private Activity open(Intent intent) throws Exception {
        mController = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        final Activity activity = mController.get();
        // Screens without a files card, such as view-all, are ready once root_container has a
        // child. Session screens are ready once the description title is filled.
        TestSupport.waitFor(() -> activity.findViewById(R.id.session_files_card) == null
                ? ((ViewGroup) activity.findViewById(R.id.root_container)).getChildCount() > 0
                : ((CollapsableAgendaCardView) activity.findViewById(R.id.session_description_card)).mTitle.length() > 0);
        return activity;
    }

    private static String rowText(ListCardView<?> card, int child) {
        return ((TextView) card.getListViewChild(child).findViewById(R.id.list_card_simple_item_text)).getText().toString();
    }

    private static int imageOf(ImageView view) {
        // Compares icons by the resource id the drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
