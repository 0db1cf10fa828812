/*
 * Reports whether the device is rooted, choosing the check by platform level. On Lollipop or later
 * it asks the native AmigoPrt call for a status code; below that it reads the first character of a
 * sysfs status file. Both paths treat status 1 or 2 as rooted and anything else as not rooted, and
 * any failure gives false.
 */
package com.obtatec.zaltavia.statistics.ota.util;

import amigo.app.AmigoPrt;

import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class RootCheckUtils {
    private static final String TAG = "RootCheckUtils";
    /**
     * Status codes shared by both checks: 1 and 2 mean rooted, 0 means not rooted.
     */
    private static final int IS_NOT_ROOT = 0;
    private static final int IS_NORMAL_ROOT = 1;
    private static final int IS_DEEPLY_ROOT = 2;

    /**
     * 判断这台机器是否root
     *
     */
    public static boolean isRoot() {
        boolean isRoot = false;
        if (RootCheckUtils.isAndroidL()) {
            isRoot = isRootNormal();
        } else {
            isRoot = isRootLowerVersion();
        }
        return isRoot;
    }

    /**
     * android L及以上的版本,通过native接口判断是否root
     */
    private static boolean isRootNormal() {
        boolean isRooted = false;
        try {
            int isRoot = AmigoPrt.nativeCheckIfRoot();
            LogUtils.logd(TAG, LogUtils.getMethodName() + " isRoot = " + isRoot);
            // Only codes 1 and 2 set true, so any other value, such as 3 or -1, leaves the result
            // false.
            if (isRoot != IS_NOT_ROOT && (isRoot == IS_NORMAL_ROOT || isRoot == IS_DEEPLY_ROOT)) {
                isRooted = true;
            }
        } catch (Exception e) {
            LogUtils.logeForce(e);
            LogUtils.logd(TAG, "isRootNormal() " + e.toString());
        }
        return isRooted;
    }

    /**
     * android5.0以下的版本,读取root状态文件的第一个字符判断是否root
     */
    private static boolean isRootLowerVersion() {
        File statusFile = new File("/sys/class/misc/x_misc/x_misc/status");
        FileReader fileReader = null;
        // The buffer starts as the character "0", so if the read gets nothing (an empty file) the
        // buffer stays "0" and the check returns false.
        String statusNumber = String.valueOf(IS_NOT_ROOT);
        char[] msgChar = statusNumber.toCharArray();
        try {
            fileReader = new FileReader(statusFile);
            // Only one character is read, so file content "2\n" gives "2" and returns true.
            fileReader.read(msgChar, 0, 1);
            String msg = new String(msgChar);
            LogUtils.logd(TAG, LogUtils.getMethodName() + "root status =  " + msg);
            if (String.valueOf(IS_NORMAL_ROOT).equals(msg)
                    || String.valueOf(IS_DEEPLY_ROOT).equals(msg)) {
                return true;
            } else {
                return false;
            }
        } catch (final FileNotFoundException e) {
            LogUtils.logeForce(e);
        } catch (final IOException e) {
            LogUtils.logeForce(e);
        } catch (final Exception e) {
            LogUtils.logeForce(e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (final IOException e) {
                    LogUtils.logeForce(e);
                }
            }
        }
        // Reached only when opening or reading the file throws, so a missing file counts as not
        // rooted.
        return false;
    }

    /**
     * Lollipop is API level 21.
     */
    private static boolean isAndroidL() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
