/*
 * The single test method runs the whole job. It points the app at a freshly started EventServer,
 * picks the screen from the start property, runs the main looper until the screen settles, then
 * prints its texts, any map contents and the latest toast. Last, it renders the decor view to a
 * PNG and stops the server. signIn drives the real login screen and follows the intent it starts.
 * inputFor turns the server's JSON data into the extras a chosen activity needs.
 */
package me.welretor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import eventserver.EventServer;
import me.welretor.api.ServerApi;
import me.welretor.model.Meeting;
import me.welretor.progressindicatorfab.FabProgressIndicatorView;
import me.welretor.ui.agenda.SessionDetailsActivity;
import me.welretor.ui.itemlists.SessionFileLinksListFragmentActivity;
import me.welretor.ui.map.ExhibitorBooth;
import me.welretor.ui.map.WayfindingActivity;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;

/**
 * Starts the app under Robolectric against the event-server stand-in, prints the texts on screen
 * and saves the screen as target/screens/NAME.png. -Dstart= names the activity (default: the
 * manifest's launcher; -Demail= then signs in with that email), or "progressfab" for the
 * progress FAB example. Other activities start signed in as the stand-in's first account, with
 * their input taken from the stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * It runs as a JUnit test so Robolectric supplies the application. NATIVE graphics make draw
     * produce real pixels, and the qualifiers fix the screen at 360x640 dp.
     */
    @Test
    public void start() throws Exception {
        EventServer server = EventServer.start();
        // commit writes synchronously, so the server URL is in place before any activity reads it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(ServerApi.SERVER_URL_SETTING, server.getUrl()).commit();
        JsonObject data = server.getData();
        // An empty value selects the launcher branch.
        String start = System.getProperty("start", "");
        Activity activity;
        if (start.equals("progressfab")) {
            activity = progressFabExample();
        } else if (start.isEmpty()) {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setup drives the activity through create, start and resume and makes it visible.
            activity = Robolectric.buildActivity(classOf(launcher), launcher).setup().get();
            String email = System.getProperty("email", "");
            if (!email.isEmpty()) {
                activity = signIn(activity, email);
            }
        } else {
            // Other screens still sign in through the login screen so a user session exists. It
            // uses the email of the first entry in the server's accounts array.
            Activity login = Robolectric.buildActivity(classOf(RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()))).setup().get();
            activity = signIn(login, data.getAsJsonArray("accounts").get(0).getAsJsonObject().get("email").getAsString());
            // If signing in already landed on the requested activity, that instance is kept rather
            // than built twice.
            if (!(activity.getClass().getName().equals(start))) {
                // asSubclass throws ClassCastException when the named class is not an Activity.
                activity = Robolectric.buildActivity(Class.forName(start).asSubclass(Activity.class),
                        inputFor(start, data)).setup().get();
            }
        }
        // Lets queued network callbacks and animations run before anything is printed or drawn.
        settle();
        System.out.println("== " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        // The map fragment delivers its map through a callback, so printMap runs once the map is
        // ready.
        if (activity instanceof WayfindingActivity) {
            ((SupportMapFragment) ((WayfindingActivity) activity).getSupportFragmentManager()
                    .findFragmentById(R.id.root_container).getChildFragmentManager()
                    .findFragmentByTag("MapFragment")).getMapAsync(StartApp::printMap);
        }
        // Null when no toast was shown during the run.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's pixel size. For example, 360 dp wide at xhdpi (2x)
        // gives 720 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        // Files are named by the activity's simple class name, so a later run of the same activity
        // overwrites the earlier PNG.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved to " + file);
        server.stop();
    }

    /**
     * Activities not listed here get an empty Intent with no extras. The first item's id is read
     * for every start, so the data must hold at least one item.
     */
    private static Intent inputFor(String start, JsonObject data) {
        Intent intent = new Intent();
        String itemId = data.getAsJsonArray("items").get(0).getAsJsonObject().get("id").getAsString();
        if (start.equals(RequestMeetingActivity.class.getName())) {
            // Uses the app's ServerApi.DATE_FORMAT so the meeting's date strings parse the same
            // way the app parses them.
            Meeting request = new Gson().newBuilder().setDateFormat(ServerApi.DATE_FORMAT).create()
                    .fromJson(data.getAsJsonArray("meetingRequests").get(0), Meeting.class);
            intent = RequestMeetingActivity.createIntent(RuntimeEnvironment.getApplication(), request);
        } else if (start.equals(SessionDetailsActivity.class.getName())) {
            intent = SessionDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), itemId);
        } else if (start.equals(SessionFileLinksListFragmentActivity.class.getName())) {
            // The same item id is passed for both arguments.
            intent = SessionFileLinksListFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), itemId, itemId);
        } else if (start.equals(WayfindingActivity.class.getName())) {
            ArrayList<ExhibitorBooth> booths = new ArrayList<>();
            for (com.google.gson.JsonElement element : data.getAsJsonArray("booths")) {
                JsonObject booth = element.getAsJsonObject();
                booths.add(new ExhibitorBooth(booth.get("itemName").getAsString(), booth.get("x").getAsDouble(),
                        booth.get("y").getAsDouble(), booth.get("width").getAsDouble(), booth.get("height").getAsDouble()));
            }
            // Passes the first and last booths read from the data, the whole list and "1".
            intent = WayfindingActivity.createIntent(RuntimeEnvironment.getApplication(), booths.get(0),
                    booths.get(booths.size() - 1), booths, "1");
        }
        return intent;
    }

    /** Types the email, taps sign in and follows to the next screen when there is one. */
    private static Activity signIn(Activity login, String email) throws Exception {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        login.findViewById(R.id.login_sign_in).performClick();
        // Waits at most ten seconds of wall time and stops early once an activity start is queued
        // or the login error text appears.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(login).peekNextStartedActivity() == null && System.currentTimeMillis() < end
                && ((TextView) login.findViewById(R.id.login_error)).length() == 0) {
            // idleFor advances the main looper's clock by 20 ms and runs the tasks that fall due.
            // The sleep gives background network threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Unlike peekNextStartedActivity in the loop, this call consumes the intent. With no
        // intent, on an error or a timeout, the login screen itself is returned so its error gets
        // printed.
        Intent next = shadowOf(login).getNextStartedActivity();
        return next == null ? login : Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    /**
     * The README's progress FAB example: the ring at 50, then at 100 the image fades in, the FAB
     * exits and the listener is told.
     */
    private static Activity progressFabExample() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FabProgressIndicatorView fab = new FabProgressIndicatorView(activity);
        // The FAB is hosted at 400x400 px in a plain Activity.
        activity.setContentView(fab, new ViewGroup.LayoutParams(400, 400));
        fab.setAllAnimationCompletedListerner(() -> System.out.println("progress FAB: listener told, animation completed"));
        System.out.println("progress FAB: 50");
        fab.setProgress(50);
        // 600 ms of looper time lets the ring animate to 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        System.out.println("progress FAB: 100 with R.drawable.bookmark_added, fading in");
        fab.setProgress(100, R.drawable.bookmark_added, true);
        // 2000 ms covers the fade-in and the exit, and lets the listener be called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return activity;
    }

    /** The map stand-in draws nothing: this tells what it was given. */
    private static void printMap(GoogleMap map) {
        for (Marker marker : map.getMarkers()) {
            // Removed markers and routes are skipped, so only what is still on the map is printed.
            if (!marker.isRemoved()) {
                System.out.println("map marker at " + marker.getOptions().getPosition());
            }
        }
        for (Polyline route : map.getPolylines()) {
            if (!route.isRemoved()) {
                System.out.println("map route " + route.getOptions().getPoints());
            }
        }
    }

    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        // The intent must name its component. The package manager's launch intent and the intents
        // the app started do.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static void settle() throws InterruptedException {
        // 100 rounds of 20 ms give 2 s of looper time and at least 1 s of real time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private static void printTexts(View view) {
        // Views that are not visible are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints the text, or the hint in brackets when the field is empty, so an empty email
            // field shows as "[hint]". An empty view with no hint prints nothing.
            if (text.length() > 0 || text.getHint() != null) {
                System.out.println(text.length() > 0 ? text.getText() : "[" + text.getHint() + "]");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
