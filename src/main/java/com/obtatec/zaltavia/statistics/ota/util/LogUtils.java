package com.obtatec.zaltavia.statistics.ota.util;

import android.util.Log;

/**
 * Logcat output. The plain methods log only when the system property "zaltavia.ota.debug" is
 * true; the Force methods always log.
 */
public class LogUtils {
    private static final String TAG = "ZaltaViaOta";
    private static final boolean DEBUG = Boolean.getBoolean("zaltavia.ota.debug");

    /**
     * The calling method's name, as a message prefix.
     */
    public static String getMethodName() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        return stack.length > 2 ? stack[2].getMethodName() + " " : "";
    }

    public static void logd(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag(tag), msg);
        }
    }

    public static void logd(String msg) {
        logd(TAG, msg);
    }

    public static void logi(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag(tag), msg);
        }
    }

    public static void loge(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag(tag), msg);
        }
    }

    public static void logdForce(String msg) {
        Log.d(TAG, msg);
    }

    public static void logwForce(String msg) {
        Log.w(TAG, msg);
    }

    public static void logwForce(Throwable t) {
        Log.w(TAG, t);
    }

    public static void logeForce(Throwable t) {
        Log.e(TAG, Log.getStackTraceString(t));
    }

    private static String tag(String tag) {
        return tag == null ? TAG : tag;
    }
}
