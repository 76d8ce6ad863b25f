/*
 * Holds one user's meeting list and a list of callbacks. getAllMeetings clears the stored result,
 * requests that user's meetings, stores the answer and passes it to every registered callback; on
 * a server error, each callback gets the exception through onError. Callers that arrive later can
 * read the stored list through getMeetingListResponse instead of waiting for a callback.
 */
package me.welretor.ui.meetings;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.MeetingListResponse;
import me.welretor.model.User;

/**
 * Loads the user's meetings from the server, keeps the last result and hands it to its
 * callbacks.
 */
public class MeetingListHandler {

    public interface MeetingListCallback {
        void onResult(List<MeetingListResponse> meetingListResponse);

        void onError(VolleyError error);
    }

    private final User mUser;
    private final List<MeetingListCallback> mCallbacks = new ArrayList<>();
    private List<MeetingListResponse> mMeetingListResponse;

    public MeetingListHandler(User user) {
        mUser = user;
    }

    public void getAllMeetings() {
        // Clearing here keeps the stored value null both before the first load and during each
        // reload.
        mMeetingListResponse = null;
        ServerApi.getMeetings(mUser.getId(), new NetworkRequestCallBack<List<MeetingListResponse>>() {
            @Override
            protected void handleResponse(ApiResponse<List<MeetingListResponse>> response) {
                mMeetingListResponse = response.getValue();
                // A copy, since a callback may remove itself.
                for (MeetingListCallback callback : new ArrayList<>(mCallbacks)) {
                    callback.onResult(mMeetingListResponse);
                }
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                super.handleServerError(exception);
                // A copy for the same reason as with results; the ResponseException is passed
                // where a VolleyError is expected, which it must extend for this call to compile.
                for (MeetingListCallback callback : new ArrayList<>(mCallbacks)) {
                    callback.onError(exception);
                }
            }
        });
    }

    /**
     * Null while a load is under way, until the server answers.
     */
    public List<MeetingListResponse> getMeetingListResponse() {
        return mMeetingListResponse;
    }

    public void addCallback(MeetingListCallback callback) {
        // The same callback can be added twice and is then called twice; removeCallback drops only
        // one copy.
        mCallbacks.add(callback);
    }

    public void removeCallback(MeetingListCallback callback) {
        mCallbacks.remove(callback);
    }

    public void clearCallback() {
        mCallbacks.clear();
    }
}
