/*
 * Logs SDK messages to Android logcat and, in data-log mode, appends them to a per-package text
 * file on external storage. The static initializer decides the mode once: it is on only if a
 * marker path exists in the storage root, and then logcat output for the plain log methods and
 * file writing both turn on. The Forced and Trace methods always print to logcat. Like the rest,
 * they reach the file only in that mode, with ZaltaViaManager's context set and storage write
 * permission granted. Tags are built lazily from that context's package name.
 */
package com.zaltavia.statistics.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import com.zaltavia.statistics.core.ZaltaViaManager;

/**
 * 日志管理类
 *
 */
public class SdkLogger {

    /**
     * TAG
     */
    private static String tag = "";
    /**
     * Cached tag with the _Force suffix. It stays empty, and is worked out again on each call,
     * until the context is available.
     */
    private static String forceTag = "";

    /**
     * 有据模式，此模式下会将日志写进文件 是否写日志
     */
    private static boolean fileLogOn = false;// 是否记录到文件

    /**
     * Gates logInfo, logDebug and logError. Inside this class it is set only in the static
     * initializer, together with fileLogOn.
     */
    private static boolean dataLogOn = false;// 是否打印

    /**
     * SimpleDateFormat is not thread-safe, so formatLogLine locks on this instance while
     * formatting.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS", Locale.US);

    static {
        // The tag, forceTag and timeFormat fields are declared above this block, so they are
        // already initialized when logWarnForced runs here. If the context is still null, these
        // messages reach only logcat.
        if (isDataLogEnabled()) {
            dataLogOn = true;
            fileLogOn = true;
            logWarnForced("有据日志模式：开启");
        } else {
            logWarnForced("有据日志模式：关闭");
        }
    }

    // 检查存储目录下是否存在 Statistics_SDK_1234567890savelog
    private static boolean isDataLogEnabled() {
        boolean isDataLogFileExisit = false;
        // With external storage unavailable, this returns false and logging stays off.
        if (StorageUtils.isStorageAvailable()) {
            String sdcardPath = StorageUtils.getStoragePath();
            File dataLogFile = new File(sdcardPath + File.separator + "Statistics_SDK_1234567890savelog");
            isDataLogFileExisit = dataLogFile.exists();
        }
        return isDataLogFileExisit;
    }

    public static void logInfo(String methodName, String logMesg) {
        if (isLogDisabled()) {
            return;
        }
        // The logcat tag is the SDK tag, a dot and the method name, such as ZaltaVia_SDK.upload
        // when no context is set yet.
        Log.i(getTag() + "." + methodName, logMesg);
        // 将日志写到文件中
        saveLogEntry(methodName, logMesg, "i");

    }

    private static boolean isLogDisabled() {
        return !dataLogOn;
    }

    // 默认的调试打印，调用者未传入方法名
    public static void logDebugMessage(String logMesg) {
        logDebug("", logMesg);
    }

    // 调试打印
    public static void logDebug(String methodName, String logMesg) {
        if (isLogDisabled()) {
            return;
        }
        Log.d(getTag() + "." + methodName, logMesg);
        // 将日志写到文件中
        saveLogEntry(methodName, logMesg, "D");
    }

    // 错误的打印
    public static void logError(String methodName, String errorMesg) {
        if (isLogDisabled()) {
            return;
        }
        Log.e(getTag() + "." + methodName, errorMesg);
        // 将日志写到文件中
        saveLogEntry(methodName, errorMesg, "E");
    }

    // 错误的打印
    public static void logErrorWithThrowable(String methodName, String errorMesg, Throwable tr) {
        if (isLogDisabled()) {
            return;
        }
        // The throwable goes to logcat only, and the file gets just the message.
        Log.e(getTag() + "." + methodName, errorMesg, tr);
        // 将日志写到文件中
        saveLogEntry(methodName, errorMesg, "E");
    }

    private static void writeFileIfEnabled(String logString, String packageName) throws Exception {
        if (StorageUtils.isStorageAvailable()) {
            writeLogFile(logString, packageName);
        }
    }

    private static void writeLogFile(String logString, String packageName) throws IOException {
        RandomAccessFile raf = null;
        try {
            String sdcardPath = StorageUtils.getStoragePath();
            // The marker path serves as the directory, holding one file per package name.
            File dataLogFile = new File(
                    sdcardPath + File.separator + "Statistics_SDK_1234567890savelog", packageName + "_Statistics_SDK.txt");
            raf = new RandomAccessFile(dataLogFile, "rw");
            // Mode "rw" creates the file if it is missing, and seeking to its length makes each
            // write an append. Errors are printed rather than rethrown.
            raf.seek(dataLogFile.length());
            // getBytes uses the platform default charset.
            raf.write(logString.getBytes());
        } catch (Exception e) {
            printError(e);
        } finally {
            CommonUtils.closeQuietly(raf);
        }
    }

    /**
     * Builds labels such as "main-> upload() " from the current thread name and methodName.
     */
    public static String buildCallerLabel(String methodName) {
        StringBuffer label = new StringBuffer();
        try {
            label.append(Thread.currentThread().getName());
            label.append("-> ");
            label.append(methodName);
            label.append("()");
            label.append(" ");
        } catch (Exception e) {
            printError(e);
        }
        return label.toString();
    }

    private static String formatLogLine(String methodName, String data, String level) {
        // The line layout is [time][methodName][level] followed by the data and a newline, such as
        // [time][upload][E]timeout.
        StringBuilder line = new StringBuilder("[");
        synchronized (timeFormat) {
            line.append(timeFormat.format(Calendar.getInstance().getTime()));
        }
        line.append("][");
        line.append(methodName);
        line.append("][").append(level).append("]");
        line.append(data);
        line.append("\n");
        return line.toString();
    }

    private static void saveLogEntry(String methodName, String message, String level) {
        // The file path needs data-log mode, a non-null context and the WRITE_EXTERNAL_STORAGE
        // permission, and the catch below keeps any Exception from reaching the caller.
        if (!fileLogOn) {
            return;
        }

        try {
            if (ZaltaViaManager.getContext() == null) {
                Log.d(getTag() + "." + methodName, "ZaltaViaManager.getContext() is null");
                return;
            }

            boolean isPermissionGranted = RuntimePermissionsManager.checkPermission(ZaltaViaManager.getContext(),
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (isPermissionGranted) {
                writeFileIfEnabled(formatLogLine(methodName, message, level),
                        ZaltaViaManager.getContext().getPackageName());
            }
        } catch (Exception e) {
            printError(e);
        }
    }

    /**
     * Prints to standard error only, so failures inside file logging do not call back into
     * SdkLogger.
     */
    public static void printError(Exception e) {
        e.printStackTrace();
    }

    // 强制打印，任何条件下均打印
    public static void logDebugForced(String msg) {
        // Skips the isLogDisabled check, so it always reaches logcat, while the file write still
        // depends on saveLogEntry's checks.
        Log.d(getForceTag(), msg);
        saveLogEntry(getForceTag(), msg, "D");
    }

    /**
     * 强制写日志，任何模式下均写，统一为警告级别(tag带_Force后缀)
     */
    public static void logWarnForced(String msg) {
        // Always reaches logcat, at warning level, under the _Force tag.
        Log.w(getForceTag(), msg);
        saveLogEntry(getForceTag(), msg, "W");
    }

    /**
     * 警告级别跟踪栈
     */
    public static void logWarnTrace(Throwable tr) {
        // Logs the full stack trace text under the _Force tag, whatever the logging mode.
        String stack = Log.getStackTraceString(tr);
        Log.w(getForceTag(), stack);
        saveLogEntry(getForceTag(), stack, "W");
    }

    /**
     * 错误级别跟踪栈
     */
    public static void logErrorTrace(Throwable tr) {
        String stack = Log.getStackTraceString(tr);
        Log.e(getForceTag(), stack);
        saveLogEntry(getForceTag(), stack, "E");
    }

    /**
     * 获取tag,不区分调试和正式版
     */
    private static String getTag() {
        // Double-checked lazy initialization. Without a context it returns the bare fallback and
        // leaves tag empty, so a later call can build the full form, such as
        // ZaltaVia_SDK_com.example.app_3.0.1.g.
        if (StringUtils.isEmpty(tag)) {
            synchronized (SdkLogger.class) {
                if (StringUtils.isEmpty(tag)) {
                    if (ZaltaViaManager.getContext() == null) {
                        return "ZaltaVia_SDK";
                    }
                    tag = "ZaltaVia_SDK_" + ZaltaViaManager.getContext().getPackageName() + "_3.0.1" + ".g";
                }
            }
        }
        return tag;
    }

    /**
     * 获取带_Force后缀的tag，用于强制打印
     */
    private static String getForceTag() {
        if (StringUtils.isEmpty(forceTag)) {
            String t = getTag();
            // The fallback is not cached, so forceTag is built once the context exists.
            if ("ZaltaVia_SDK".equals(t)) {
                return t + "_Force";
            }
            forceTag = t + "_Force";
        }
        return forceTag;
    }

}
