/*
 * Sends debug messages, optionally with a throwable's stack trace, to android.util.Log at debug
 * level.
 */
package me.welretor.util;

import android.util.Log;

/**
 * The app's debug log.
 */
public class DDLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }
}
