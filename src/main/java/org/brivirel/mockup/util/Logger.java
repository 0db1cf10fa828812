/*
 * Wraps android.util.Log under one fixed tag. The public enabled flag gates every call, and any
 * code can flip it at runtime to silence all output. The two-argument forms prefix the message
 * with a caller label and an arrow.
 */
package org.brivirel.mockup.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "AmigoAgileApp";
    public static boolean enabled=true;

    // Ensure this class is never instantiated
    private Logger() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }

    public static void verbose(String msg) {
        if (enabled) {
            Log.v(TAG, msg);
        }
    }

    public static void info(String clazz, String msg) {
        if (enabled) {
            Log.i(TAG, clazz + " --> " + msg);
        }
    }

    public static void debug(String clazz, String msg) {
        if (enabled) {
            Log.d(TAG, clazz + " --> " + msg);
        }
    }
    
    public static void debugWithThrowable (String clazz, String msg, Throwable e) {
        if (enabled) {
            Log.d(TAG, clazz + " --> " + msg, e);
        }
    }

    /**
     * The separator here is '-->' plus two spaces with no leading space, unlike the other labelled
     * forms, so log filters matching ' --> ' miss these lines.
     */
    public static void error(String clazz, String msg) {
        if (enabled) {
            Log.e(TAG, clazz + "-->  " + msg);
        }
    }

    public static void verbose(String clazz, String msg) {
        if (enabled) {
            Log.v(TAG, clazz + " --> " + msg);
        }
    }

}
