/*
 * Handles any uncaught exception: it logs the thread and exception, asks ZaltaViaManager to track
 * the app exit, and records the exception when the static enabled flag is set. It then hands the
 * crash to the default handler that existed when the instance was built, or exits the process if
 * there was none. The single instance is created lazily through the holder class.
 */
package com.zaltavia.statistics.crash;

import android.content.Context;

import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.SdkLogger;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 崩溃捕获处理器
 */
public class CrashReporter implements UncaughtExceptionHandler {
    //异常打印TAG
    public static final String TAG = CrashReporter.class.getName();
    //原有的默认异常处理器
    private UncaughtExceptionHandler defaultHandler;
    /**
     * Static and atomic, so setEnabled affects the one shared instance and is read safely on
     * whichever thread crashes; it starts as true.
     */
    private static AtomicBoolean enabled = new AtomicBoolean(true);

    private static class InstanceHolder {
        private static final CrashReporter instance = new CrashReporter();
    }

    /**
     * The context is not used; every call returns the same holder-created instance.
     */
    public static CrashReporter getInstance(Context context) {
        return InstanceHolder.instance;
    }

    /**
     * 捕获设备崩溃时保存错误信息
     */
    public CrashReporter() {
        // Captured once here, so a default handler set after construction is not seen.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void setEnabled(boolean enabled) {
        CrashReporter.enabled.set(enabled);
    }

    @Override
    public void uncaughtException(Thread thead, Throwable e) {
        SdkLogger.logDebug(TAG, SdkLogger.buildCallerLabel("uncaughtException") + " thead  " + thead.getName() +" " + e.toString());
        saveCrash(e);
        // Delegating after saving keeps the usual crash behaviour; without a previous handler the
        // process is ended directly.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thead, e);
        } else {
            CommonUtils.exitProcess();
        }
    }

    /**
     * 保存异常信息
     */
    private void saveCrash(Throwable throwable) {
        if(throwable!=null){
            try {
                ZaltaViaManager zaltaviaManager = ZaltaViaManager.requireInstance();
                // The exit is tracked even when crash recording is turned off.
                zaltaviaManager.trackAppExit();
                if (enabled.get()) {
                    zaltaviaManager.recordException(throwable);
                }
            } catch (SessionException exception) {
                SdkLogger.logErrorTrace(exception);
            }
        }
    }
}
