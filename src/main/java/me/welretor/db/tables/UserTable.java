/*
 * Names the users table, its columns and its provider URI, and turns a User into a row.
 * CREATE_TABLE, toContentValues and User.createUserFromCursor all use these column constants.
 */
package me.welretor.db.tables;

import android.content.ContentValues;
import android.net.Uri;

import me.welretor.db.WelreTorProvider;
import me.welretor.model.User;

/**
 * The attendees, filled by the sync after sign-in.
 */
public class UserTable {

    public static final String TABLE_NAME = "users";
    public static final Uri CONTENT_URI = Uri.parse("content://" + WelreTorProvider.AUTHORITY + "/" + TABLE_NAME);

    public static final String USER_ID = "user_id";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String TITLE = "title";
    public static final String COMPANY = "company";

    /**
     * user_id is the primary key. The provider's replace-on-conflict insert matches rows on it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + USER_ID + " TEXT PRIMARY KEY, "
            + FIRST_NAME + " TEXT, " + LAST_NAME + " TEXT, " + TITLE + " TEXT, " + COMPANY + " TEXT)";

    /**
     * Id 42 gives .../users/42, which the provider's query filters by its last segment. appendPath
     * encodes reserved characters such as '/'.
     */
    public static Uri buildGetByUserId(String userId) {
        return CONTENT_URI.buildUpon().appendPath(userId).build();
    }

    /**
     * Copies all five fields, and null fields become SQL NULL. It reads user.getId() directly, so
     * a null user throws.
     */
    public static ContentValues toContentValues(User user) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, user.getId());
        values.put(FIRST_NAME, user.getFirstName());
        values.put(LAST_NAME, user.getLastName());
        values.put(TITLE, user.getTitle());
        values.put(COMPANY, user.getCompany());
        return values;
    }
}
