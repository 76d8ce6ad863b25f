/*
 * Signs a user in and then fetches their profile, showing a progress dialog that cannot be
 * cancelled while the requests run. authenticateEmail asks the server for a password for the email
 * and hands it to authenticateIdentity. A non-null credential is saved in shared-preference
 * storage before getGlobalUser loads the user. Each end of this chain dismisses the dialog and
 * then reports onAuthenticationSuccess or onAuthenticationError to the listener. clean() drops the
 * context and the listener, and each callback checks the listener for null, so replies that arrive
 * later are ignored.
 */
package me.welretor.onboarding;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.VolleyError;

import java.util.Map;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.auth.IdentityCredential;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;
import me.welretor.model.PasswordResponse;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class IdentityAuthenticator {

    public interface AuthenticatorListener {
        public void onAuthenticationError(String email, ResponseException exception);

        public void onAuthenticationSuccess(GlobalUser globalUser);
    }

    private AuthenticatorListener mAuthenticatorListener;
    private IdentityCredentialStore mIdentityCredentialStore;
    private Context mContext;
    private ProgressDialog mDialog;

    public IdentityAuthenticator(Activity dialogParentActivity, AuthenticatorListener listener) {
        mContext = dialogParentActivity;
        mAuthenticatorListener = listener;
        mIdentityCredentialStore = new SharedPrefIdentityCrendentialStore(mContext);
    }

    public void authenticateEmail(final String email) {
        // The dialog is shown only when none is showing, so when authenticateEmail calls into
        // authenticateIdentity the first dialog is reused rather than a second one being stacked
        // on top.
        if(mDialog == null || !mDialog.isShowing())
        showDialog();
        ServerApi.authenticateEmail(email, new NetworkRequestCallBack<PasswordResponse>() {
            @Override
            protected void handleResponse(ApiResponse<PasswordResponse> response) {
                // The password returned for the email is passed straight on, and the dialog stays
                // up until the identity step ends.
                authenticateIdentity(email, response.getValue().getPassword());
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                dismissDialog();
                if (mAuthenticatorListener != null) {
                    mAuthenticatorListener.onAuthenticationError(email, exception);
                }
            }
        });

    }

    public void authenticateIdentity(final String email, String password) {
        if(mDialog == null || !mDialog.isShowing())
        showDialog();
        ServerApi.authenticateIdentity(email, password, new IdentityRequestCallback<IdentityCredential>() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialog();
                super.onErrorResponse(volleyError);
                if (mAuthenticatorListener != null) {
                    // The code stays 0 when there is no HTTP response. Otherwise it starts as the
                    // HTTP status and is replaced only for an invalid_grant body. Example: status
                    // 400 with error invalid_grant and description "Account locked" gives 2502.
                    int errorCode = 0;
                    if (volleyError.networkResponse != null) {
                        errorCode = volleyError.networkResponse.statusCode;
                        Map<String, String> data =
                                Utils.deserializeJsonToMap(volleyError.networkResponse.data);

                        String error = data.get("error");
                        // The constant is on the left, so a body with no error field compares
                        // false rather than throwing.
                        if ("invalid_grant".equalsIgnoreCase(error)) {
                            String errorDescription = data.get("error_description");
                            errorCode = parseErrorType(errorDescription);
                        }
                    }
                    mAuthenticatorListener.onAuthenticationError(email,
                            new ResponseException(volleyError.getMessage(), errorCode));
                }
            }


            @Override
            public void onResponse(IdentityCredential identityCredential) {
                super.onResponse(identityCredential);
                if (identityCredential == null) {
                    // A null credential goes through the same error path, so the dialog is still
                    // dismissed and the listener still hears of the failure.
                    onErrorResponse(new ResponseException("identity response is null"));
                    return;
                }
                // The credential is stored before getGlobalUser starts, so it stays saved even if
                // loading the user fails afterwards.
                mIdentityCredentialStore.store(identityCredential);
                getGlobalUser(email);
            }
        });
    }

    /**
     * Call this when the owning screen goes away: pending callbacks then skip the listener and the
     * dialog is closed. Starting a new request afterwards needs a context again, because
     * showDialog reads mContext.
     */
    public void clean() {
        mContext = null;
        mAuthenticatorListener = null;
        dismissDialog();
    }

    private void getGlobalUser(final String email) {
        ServerApi.getGlobalUser(new NetworkRequestCallBack<GlobalUser>() {
            @Override
            protected void handleServerError(ResponseException exception) {
                dismissDialog();
                super.handleServerError(exception);
                if (mAuthenticatorListener != null) {
                    mAuthenticatorListener.onAuthenticationError(email, exception);
                }
            }

            @Override
            protected void handleResponse(ApiResponse<GlobalUser> response) {
                dismissDialog();
                if (mAuthenticatorListener != null) {
                    mAuthenticatorListener.onAuthenticationSuccess(response.getValue());
                }
            }
        });
    }

    private void showDialog() {
        // The dialog is not cancelable and ignores outside touches, so the user cannot leave it
        // while a request runs; dismissDialog closes it.
        mDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.login_logging_in), false);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

    }

    private void dismissDialog() {
        if (mDialog != null) {
            // dismiss can throw once the dialog's window is gone. The error is logged and
            // swallowed so the caller still goes on to notify the listener.
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                DDLog.d(this.getClass().getName(), "Error dismissing dialog!", e);
            }
        }
    }

    /**
     * The checks run in the order locked, expired, invalid, so "invalid: account locked" gives
     * 2502. A null or unmatched description gives 0, because containsIgnoreCase returns false for
     * null.
     */
    private int parseErrorType(String errorDescription) {

        // Map the server's error description to an app-specific error code
        return StringUtils.containsIgnoreCase(errorDescription, "locked") ? 2502 :
                StringUtils.containsIgnoreCase(errorDescription, "expired") ? 2501 :
                        StringUtils.containsIgnoreCase(errorDescription, "invalid") ? 2500 :
                                0;
    }
}
