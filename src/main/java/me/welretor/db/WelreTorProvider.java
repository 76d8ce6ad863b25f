/*
 * A content provider over one SQLite database whose only table, users, is created when the
 * database is first opened. Any query URI reads users, and a URI with more than one path segment
 * filters by its last segment. Inserts replace a row on a user_id conflict. Queries watch
 * UserTable.CONTENT_URI and inserts notify it, so observers of any returned cursor learn of every
 * insert.
 */
package me.welretor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import me.welretor.db.tables.UserTable;

/**
 * The app's tables: users/ lists all users, users/{id} one of them. Inserting a user that is
 * there replaces them.
 */
public class WelreTorProvider extends ContentProvider {

    public static final String AUTHORITY = "me.welretor.provider";

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Version 1 with an empty onUpgrade. The helper opens the database lazily on the first
        // get*Database call, not here.
        mOpenHelper = new SQLiteOpenHelper(getContext(), "welretor.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(UserTable.CREATE_TABLE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // users/42 has the segments [users, 42], so the caller's selection becomes user_id = ?
        // with 42. Plain users keeps the caller's selection and args.
        if (uri.getPathSegments().size() > 1) {
            selection = UserTable.USER_ID + " = ?";
            selectionArgs = new String[] {uri.getLastPathSegment()};
        }
        Cursor cursor = mOpenHelper.getReadableDatabase()
                .query(UserTable.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        // Registered on the table URI and not the query's, so a single-user cursor also hears
        // about every insert.
        cursor.setNotificationUri(getContext().getContentResolver(), UserTable.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE removes the row with the same user_id and inserts the new one, so
        // syncing the same attendee again updates them and does not fail.
        mOpenHelper.getWritableDatabase()
                .insertWithOnConflict(UserTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(UserTable.CONTENT_URI, null);
        // The returned URI is built from the user_id value, not the row id. The default bulkInsert
        // calls insert once per row, so each row sends its own notification.
        return UserTable.buildGetByUserId(values.getAsString(UserTable.USER_ID));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
