/*
 * Every call goes through send(). It joins the base URL and a relative path, turns any body object
 * into JSON with the shared Gson, and queues a GsonRequest on one Volley queue that is created on
 * first use. GsonRequest adds a Bearer header from the credential store when its headers are
 * built, and reads the reply as UTF-8 JSON into the call's Type. Each public method passes one
 * callback as both the success and the error listener, so callback classes implement both Volley
 * interfaces. The application's onCreate must have run before the first call, because send() and
 * getHeaders() use its instance.
 */
package me.welretor.api;

import android.preference.PreferenceManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.auth.IdentityCredential;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.model.GlobalUser;
import me.welretor.model.Item;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingListResponse;
import me.welretor.model.PasswordResponse;
import me.welretor.model.User;

/**
 * The event platform's server calls. Answers arrive on the main thread. The base URL is the
 * "server_url" setting (default shared preferences), else R.string.server_url; requests carry the
 * stored identity credential's token.
 */
public class ServerApi {

    public static final String SERVER_URL_SETTING = "server_url";
    /**
     * An example is 2016-03-01T09:30:00+01:00. XXX writes and reads the zone offset with a colon,
     * and a zero offset as Z.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

    /**
     * One Gson serves both directions, so Dates in bodies (such as Meeting's) and Dates in replies
     * use the same pattern.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    /**
     * Static and created lazily in send(), so every call in the process shares one queue.
     */
    private static RequestQueue sRequestQueue;

    public static void authenticateEmail(String email, NetworkRequestCallBack<PasswordResponse> callBack) {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        // Posts {"email": email}. The same callback receives either the PasswordResponse or the
        // failure.
        send(Request.Method.POST, "auth/email", body, PasswordResponse.class, callBack, callBack);
    }

    public static void authenticateIdentity(String email, String password,
                                            IdentityRequestCallback<IdentityCredential> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("grant_type", "password");
        body.put("username", email);
        body.put("password", password);
        // These password-grant fields go out as a JSON object, not as a form, because send()
        // always serializes the body with Gson for a JsonRequest.
        send(Request.Method.POST, "auth/token", body, IdentityCredential.class, callback, callback);
    }

    public static void getGlobalUser(NetworkRequestCallBack<GlobalUser> callBack) {
        send(Request.Method.GET, "me", null, GlobalUser.class, callBack, callBack);
    }

    public static void getAttendees(NetworkRequestCallBack<List<User>> callBack) {
        // The anonymous TypeToken keeps the generic List<User> type, so Gson builds User elements
        // and not plain maps.
        send(Request.Method.GET, "attendees", null, new TypeToken<List<User>>() { }.getType(), callBack, callBack);
    }

    /**
     * The user's bookmarked and waitlisted item ids, under "bookmarks" and "waitlist".
     */
    public static void getUserContext(NetworkRequestCallBack<Map<String, Set<String>>> callBack) {
        send(Request.Method.GET, "usercontext", null, new TypeToken<Map<String, Set<String>>>() { }.getType(),
                callBack, callBack);
    }

    public static void setBookmark(String itemId, boolean bookmarked, NetworkRequestCallBack<Object> callBack) {
        // PUT sets and DELETE removes the bookmark at the same path. Object.class accepts any
        // reply, and an empty body parses to null.
        send(bookmarked ? Request.Method.PUT : Request.Method.DELETE, "usercontext/bookmarks/" + itemId, null,
                Object.class, callBack, callBack);
    }

    public static void getMeetings(String userId, NetworkRequestCallBack<List<MeetingListResponse>> callBack) {
        // The user id goes into the query string exactly as given.
        send(Request.Method.GET, "meetings?userId=" + userId, null,
                new TypeToken<List<MeetingListResponse>>() { }.getType(), callBack, callBack);
    }

    /**
     * The server refuses a time slot that is taken with 409.
     */
    public static void requestMeeting(Meeting meeting, NetworkRequestCallBack<Meeting> callBack) {
        send(Request.Method.POST, "meetings", meeting, Meeting.class, callBack, callBack);
    }

    public static void declineMeeting(Meeting meeting, NetworkRequestCallBack<Object> callBack) {
        // No body is sent; the meeting's id in the path selects it.
        send(Request.Method.POST, "meetings/" + meeting.getMeetingID() + "/decline", null, Object.class,
                callBack, callBack);
    }

    public static void getItem(String itemId, NetworkRequestCallBack<Item> callBack) {
        send(Request.Method.GET, "items/" + itemId, null, Item.class, callBack, callBack);
    }

    private static <T> void send(int method, String path, Object body, Type type,
                                 Response.Listener<T> listener, Response.ErrorListener errorListener) {
        WelreTorApplication application = WelreTorApplication.getInstance();
        if (sRequestQueue == null) {
            // Built with the application context, so the queue is not tied to any activity.
            sRequestQueue = Volley.newRequestQueue(application);
        }
        // Read on every call, so a changed setting applies to the next request. The path is
        // appended directly, so the base needs a trailing slash.
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(application)
                .getString(SERVER_URL_SETTING, application.getString(R.string.server_url));
        GsonRequest<T> request = new GsonRequest<>(method, baseUrl + path,
                body == null ? null : GSON.toJson(body), type, listener, errorListener);
        // With caching off, each call reaches the server and never gets a stored answer.
        request.setShouldCache(false);
        sRequestQueue.add(request);
    }

    /**
     * A Volley request whose body is a JSON string and whose reply Gson turns into T through the
     * stored Type.
     */
    private static class GsonRequest<T> extends JsonRequest<T> {

        private final Type mType;

        GsonRequest(int method, String url, String body, Type type,
                    Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(method, url, body, listener, errorListener);
            mType = type;
        }

        @Override
        public Map<String, String> getHeaders() {
            // The credential is read each time headers are built, not when the request is made. A
            // credential stored after queueing is still sent.
            IdentityCredential credential =
                    new SharedPrefIdentityCrendentialStore(WelreTorApplication.getInstance()).getCredential();
            // With no stored credential, no Authorization header is sent, as for the auth calls
            // before sign-in.
            return credential == null ? Collections.<String, String>emptyMap()
                    : Collections.singletonMap("Authorization", "Bearer " + credential.getAccessToken());
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            // The bytes are always decoded as UTF-8, whatever charset the response names.
            T value = GSON.fromJson(new String(response.data, StandardCharsets.UTF_8), mType);
            // Builds the cache entry Volley expects; setShouldCache(false) keeps it from being
            // stored.
            return Response.success(value, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
