package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import me.welretor.model.User;

/**
 * Keeps the signed-in user in shared preferences.
 */
public class StateManager {

    private static final String PREFERENCES = "state";
    private static final String USER_KEY = "user";

    public static void setUser(Context context, User user) {
        getPreferences(context).edit().putString(USER_KEY, new Gson().toJson(user)).apply();
    }

    /**
     * Null when no one has signed in.
     */
    public static User getUser(Context context) {
        String json = getPreferences(context).getString(USER_KEY, null);
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    /**
     * Empty when no one has signed in.
     */
    public static String getUserId(Context context) {
        User user = getUser(context);
        return user == null ? "" : user.getId();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
