/*
 * Only logs. A success writes a fixed line without the value itself, and an error writes the
 * VolleyError. To act on the answer, a subclass must override these methods.
 */
package me.welretor.api.network.auth;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import me.welretor.util.DDLog;

/**
 * Receives the identity server's answer as it is.
 */
public class IdentityRequestCallback<T> implements Response.Listener<T>, Response.ErrorListener {

    @Override
    public void onResponse(T response) {
        DDLog.d(getClass().getName(), "Identity response received");
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        DDLog.d(getClass().getName(), "Identity request failed", volleyError);
    }
}
