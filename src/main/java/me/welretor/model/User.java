/*
 * An attendee record, filled by Gson from server replies or from a users-table row. It is
 * Serializable so it can travel inside Meeting or an Intent, and StateManager keeps it as JSON.
 */
package me.welretor.model;

import android.database.Cursor;

import java.io.Serializable;

import me.welretor.db.tables.UserTable;

/**
 * An attendee of the event.
 */
public class User implements Serializable {

    private String id;
    private String firstName;
    private String lastName;
    private String title;
    private String company;

    /**
     * Reads the row that the cursor is on, as the users table's columns hold it.
     */
    public static User createUserFromCursor(Cursor cursor) {
        // Sets the fields directly because User has no setters. The cursor must already be on a
        // row.
        User user = new User();
        // getColumnIndexOrThrow throws IllegalArgumentException when the projection leaves out a
        // column, so the query must select all five.
        user.id = cursor.getString(cursor.getColumnIndexOrThrow(UserTable.USER_ID));
        user.firstName = cursor.getString(cursor.getColumnIndexOrThrow(UserTable.FIRST_NAME));
        user.lastName = cursor.getString(cursor.getColumnIndexOrThrow(UserTable.LAST_NAME));
        user.title = cursor.getString(cursor.getColumnIndexOrThrow(UserTable.TITLE));
        user.company = cursor.getString(cursor.getColumnIndexOrThrow(UserTable.COMPANY));
        return user;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        // A missing part prints as "null": first name Ann with no last name gives "Ann null".
        return firstName + " " + lastName;
    }

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }
}
