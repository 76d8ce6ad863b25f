/*
 * Formats dates with a fixed set of patterns, always in the US locale and in a time zone the
 * caller names.
 */
package me.welretor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public enum DATE_FORMAT {
        DATE_MONTH_DAY_FORMAT("EEEE, MMMM d"),
        SHORT_DATE_MONTH_DAY_FORMAT("EEE, MMM d"),
        /**
         * For example, a time of 9:05 in the morning renders as "9:05 AM".
         */
        TIME_FORMAT("h:mm a");

        private final String mPattern;

        DATE_FORMAT(String pattern) {
            mPattern = pattern;
        }
    }

    /**
     * Formats the date as it reads in the given time zone, such as "America/New_York".
     */
    public static String getDateString(DATE_FORMAT format, Date date, String timeZone) {
        // A new formatter is built on each call, so callers never share SimpleDateFormat state.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format.mPattern, Locale.US);
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a bad zone
        // shifts the output instead of failing.
        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        return dateFormat.format(date);
    }
}
