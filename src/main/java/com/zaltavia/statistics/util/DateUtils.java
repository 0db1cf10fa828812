package com.zaltavia.statistics.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String formatTimestamp(long timeInMillis) {
        // A new formatter on each call keeps SimpleDateFormat from being shared across threads.
        // The device's default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeInMillis));
    }
}
