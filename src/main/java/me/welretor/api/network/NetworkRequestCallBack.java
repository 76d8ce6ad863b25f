package me.welretor.api.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.util.DDLog;

/**
 * Receives one server call's answer on the main thread: the value, or the error with the HTTP
 * status as its code (0 when no response came).
 */
public abstract class NetworkRequestCallBack<T> implements Response.Listener<T>, Response.ErrorListener {

    protected abstract void handleResponse(ApiResponse<T> response);

    protected void handleServerError(ResponseException exception) {
        DDLog.d(getClass().getName(), "Request failed with " + exception.getCode(), exception);
    }

    @Override
    public void onResponse(T value) {
        handleResponse(new ApiResponse<>(value));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        int code = error.networkResponse == null ? 0 : error.networkResponse.statusCode;
        handleServerError(new ResponseException(error.getMessage(), code));
    }
}
