/*
 * Converts between millisecond times, Date, Timestamp and text in two US-locale patterns: date
 * only, and date with time. Every call builds a new SimpleDateFormat, so no formatter with mutable
 * state is shared. Formatting and parsing use the default time zone.
 */
package com.obtatec.zaltavia.statistics.ota.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
    public static String formatTime(long timeInMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeInMillis));
    }

    public static SimpleDateFormat getDateFormatter() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    public static SimpleDateFormat getDateTimeFormatter() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public static String getNow() {
        return getDateTimeFormatter().format(new Date());
    }

    /**
     * Parses a date-only string, so the time is midnight in the default zone. Unparseable text is
     * logged and returns null.
     */
    public static Timestamp changeStringToTimestamp(String date) {
        SimpleDateFormat sdf = getDateFormatter();
        try {
            return new Timestamp(sdf.parse(date).getTime());
        } catch (ParseException e) {
            LogUtils.logeForce(e);
            return null;
        }
    }

    /**
     * Formats with the date-time pattern, so a Timestamp from changeStringToTimestamp prints with
     * a time of 00:00:00.
     */
    public static String changeTimestampToString(Timestamp timeStamp) {
        SimpleDateFormat sdf = getDateTimeFormatter();
        // A null timestamp gives an empty string instead of an exception.
        return timeStamp == null ? "" : sdf.format(timeStamp);
    }

    /**
     * Same parsing rule as changeStringToTimestamp, returned as a plain Date; failure is logged
     * and gives null.
     */
    public static Date changeDateStrToDate(String dateStr) {
        SimpleDateFormat sdf = getDateFormatter();
        try {
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            LogUtils.logeForce(e);
            return null;
        }
    }

    public static String changeDateToStr(Date date) {
        return getDateFormatter().format(date);
    }

    public static Date changeLongToDate(long timeInLongMsec) {
        return new Date(timeInLongMsec);
    }

    public static String changeDateTimeToStr(Date date) {
        return getDateTimeFormatter().format(date);
    }
}
