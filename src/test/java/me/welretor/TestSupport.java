package me.welretor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import eventserver.EventServer;
import me.welretor.api.ServerApi;
import me.welretor.onboarding.LoginActivity;

/** Starts the event-server stand-in and signs in through the app, as a user would. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in on a free port and points the server_url setting at it. */
    public static EventServer startServer() throws Exception {
        EventServer server = EventServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ServerApi.SERVER_URL_SETTING, server.getUrl()).commit();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Types the email into the login screen and taps sign in. */
    public static ActivityController<LoginActivity> signIn(String email) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.login_email)).setText(email);
        controller.get().findViewById(R.id.login_sign_in).performClick();
        return controller;
    }
}
