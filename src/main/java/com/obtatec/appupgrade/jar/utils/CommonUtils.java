package com.obtatec.appupgrade.jar.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.brivirel.mockup.util.Md5Utils;

public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /**
     * Null when the package is not found.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * versionCode of the running app, 0 when unknown.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * versionName of the running app, "" when unknown.
     */
    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * An empty path or missing file is ignored; a failed delete is logged, not thrown.
     */
    public static void deleteDownloadFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && !file.delete()) {
                Log.e(TAG, "cannot delete " + path);
            }
        }
    }

    /**
     * Volumes without a directory, such as unmounted ones, are left out.
     */
    public static String[] getStorageVolumesPath(Context context) {
        StorageManager storageManager =
                (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<String> paths = new ArrayList<String>();
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            File dir = volume.getDirectory();
            if (dir != null) {
                paths.add(dir.getAbsolutePath());
            }
        }
        return paths.toArray(new String[0]);
    }

    public static String getStorageVolumeState(Context context, String path) {
        return Environment.getExternalStorageState(new File(path));
    }

    /**
     * absPath need not exist yet: the nearest existing parent is measured.
     */
    public static boolean isStorageAvailableSpaceEnough(long size, String absPath) {
        File file = new File(absPath);
        // Walks up to the first existing ancestor. For /sdcard/dl/a/b.apk where only /sdcard
        // exists, /sdcard's usable space is compared with size.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        // An empty path has no existing ancestor, so it gives false.
        return file != null && file.getUsableSpace() >= size;
    }

    public static boolean verifyFileByMd5(String path, String md5) {
        String fileMd5 = Md5Utils.fileMd5(new File(path));
        Log.d(TAG, "file md5 = " + fileMd5 + " expected = " + md5);
        // Case is ignored, so an upper-case and a lower-case hex digest match; a null file digest
        // fails.
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5);
    }
}
