/*
 * Holds the column list for reading a user's id, first and last name, title and company from the
 * user table.
 */
package me.welretor.ui.itemlists;

import me.welretor.db.tables.UserTable;

public class UtilCursor {

    public interface IUserDetailsQuery {
        String[] PROJECTION = {UserTable.USER_ID, UserTable.FIRST_NAME, UserTable.LAST_NAME, UserTable.TITLE,
                UserTable.COMPANY};
    }
}
