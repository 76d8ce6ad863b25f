/*
 * Wires the sign-in button to an IdentityAuthenticator that has this activity as its listener, and
 * releases it with clean() in onDestroy. Everything after the click happens in the two listener
 * callbacks. Success first saves the user, then starts the sync, opens the meetings screen and
 * leaves this screen.
 */
package me.welretor.onboarding;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.services.ResponseException;
import me.welretor.job.SyncJob;
import me.welretor.model.GlobalUser;
import me.welretor.ui.meetings.MeetingActivity;

/**
 * Signs in by email. On success the user is stored, the sync starts and the meetings open; on
 * error the failure's code shows.
 */
public class LoginActivity extends AppCompatActivity implements IdentityAuthenticator.AuthenticatorListener {

    private IdentityAuthenticator mIdentityAuthenticator;
    private TextView mErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mIdentityAuthenticator = new IdentityAuthenticator(this, this);
        mErrorView = (TextView) findViewById(R.id.login_error);
        final EditText emailView = (EditText) findViewById(R.id.login_email);
        findViewById(R.id.login_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the last error before each attempt, so an old code does not stay on
                // screen while the new request runs.
                mErrorView.setText(null);
                // trim() removes leading and trailing spaces before the email is sent.
                mIdentityAuthenticator.authenticateEmail(emailView.getText().toString().trim());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy(), since the authenticator was created with this
        // activity as its listener.
        mIdentityAuthenticator.clean();
        super.onDestroy();
    }

    @Override
    public void onAuthenticationError(String email, ResponseException exception) {
        // The integer code fills R.string.login_error. 0 means no HTTP response arrived, otherwise
        // it is the status.
        mErrorView.setText(getString(R.string.login_error, exception.getCode()));
    }

    @Override
    public void onAuthenticationSuccess(GlobalUser globalUser) {
        StateManager.setUser(this, globalUser);
        // Uses the application context because the sync's callbacks run after this activity has
        // finished.
        SyncJob.start(getApplicationContext());
        startActivity(MeetingActivity.createMeetingActivityIntent(this));
        // finish() takes login off the back stack, so going back from the meetings screen does not
        // return here.
        finish();
    }
}
