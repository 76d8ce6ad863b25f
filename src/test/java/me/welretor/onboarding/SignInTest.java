/*
 * Each test starts its own EventServer through TestSupport and stops it afterwards. Each test
 * signs in through the real login screen and waits by running the main looper until the expected
 * state appears.
 */
package me.welretor.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import eventserver.EventServer;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.TestSupport;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.meetings.MeetingActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private EventServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void activeAccountSignsInOpensMeetingsAndSyncsAttendees() throws Exception {
        // The mixed-case email must still resolve to user 101.
        final ActivityController<LoginActivity> login = TestSupport.signIn("Ana@Example.COM");
        TestSupport.waitFor(() -> shadowOf(login.get()).getNextStartedActivity() != null);
        assertEquals("101", StateManager.getUserId(login.get()));
        // The login screen finishes itself after starting the meetings screen.
        assertTrue(login.get().isFinishing());
        // Attendees sync after sign-in and can arrive later, so the test waits until the user
        // table holds the server data's five rows.
        TestSupport.waitFor(() -> {
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(UserTable.CONTENT_URI, null, null, null, null)) {
                return cursor.getCount() == 5;
            }
        });
    }

    @Test
    public void errorsShowTheirCodes() throws Exception {
        // The error text carries the code the server returns for each account, and 404 for an
        // unknown email.
        assertEquals("Sign-in failed (2502)", errorFor("lou@example.com"));
        assertEquals("Sign-in failed (2501)", errorFor("max@example.com"));
        assertEquals("Sign-in failed (404)", errorFor("nobody@example.com"));
        // With the server stopped the connection fails outright, and the screen shows code 0.
        mServer.stop();
        assertEquals("Sign-in failed (0)", errorFor("ana@example.com"));
    }

    private String errorFor(String email) throws Exception {
        final TextView error = TestSupport.signIn(email).get().findViewById(R.id.login_error);
        // Waits until any error text appears, then returns it.
        TestSupport.waitFor(() -> error.getText().length() > 0);
        return error.getText().toString();
    }
}
