package me.welretor.api.services;

import com.android.volley.VolleyError;

/**
 * A failed request with its code: the HTTP status, 0 when no response came, or an app-specific
 * code.
 */
public class ResponseException extends VolleyError {

    private final int mCode;

    public ResponseException(String message) {
        this(message, 0);
    }

    public ResponseException(String message, int code) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
