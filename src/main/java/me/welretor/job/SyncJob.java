/*
 * Chains two server calls. The attendees reply is written into the users table before the user
 * context is requested. SYNC_COMPLETE is posted only after both succeed. A failure in either goes
 * to the default handleServerError, which only logs, so the chain stops without posting anything.
 */
package me.welretor.job;

import android.content.ContentValues;
import android.content.Context;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;
import java.util.Set;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.UserTable;
import me.welretor.events.ApiSyncStatus;
import me.welretor.model.User;

/**
 * The sync after sign-in: the attendees into the users table, then the user context into its
 * cache, then SYNC_COMPLETE on EventBus.
 */
public class SyncJob {

    /**
     * The context is used only for its content resolver. LoginActivity passes the application
     * context, which outlives the activity that started the sync.
     */
    public static void start(final Context context) {
        ServerApi.getAttendees(new NetworkRequestCallBack<List<User>>() {
            @Override
            protected void handleResponse(ApiResponse<List<User>> response) {
                List<User> users = response.getValue();
                // One row per user, in reply order. An empty list gives an empty bulk insert.
                ContentValues[] rows = new ContentValues[users.size()];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = UserTable.toContentValues(users.get(i));
                }
                // Each row replaces any stored user with the same id. Users who are no longer
                // returned keep their rows.
                context.getContentResolver().bulkInsert(UserTable.CONTENT_URI, rows);
                syncUserContext();
            }
        });
    }

    private static void syncUserContext() {
        ServerApi.getUserContext(new NetworkRequestCallBack<Map<String, Set<String>>>() {
            @Override
            protected void handleResponse(ApiResponse<Map<String, Set<String>>> response) {
                // Replaces both cached sets at once from the reply's "bookmarks" and "waitlist"
                // keys, before completion is announced.
                UserContextCacheImpl.getInstance().setUserContext(response.getValue().get("bookmarks"),
                        response.getValue().get("waitlist"));
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE));
            }
        });
    }
}
