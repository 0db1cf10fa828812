package com.obtatec.appupgrade.jar.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtatec.appupgrade.jar.logic.vo.NewVersion;

/**
 * The last check result, one preferences file per package.
 */
public class NewVersionPrefs {

    private final SharedPreferences mPrefs;

    /**
     * A separate file from UpgradePrefs ("appupgrade_" plus package), so clearing one keeps the
     * other.
     */
    public NewVersionPrefs(Context context, String packageName) {
        mPrefs = context.getSharedPreferences("appupgrade_newversion_" + packageName,
                Context.MODE_PRIVATE);
    }

    /**
     * Never null: version 0 when nothing is stored.
     */
    public NewVersion getNewVersion() {
        NewVersion newVersion = new NewVersion();
        newVersion.setVersion(mPrefs.getInt("version", 0));
        newVersion.setDisplayVersion(mPrefs.getString("displayVersion", ""));
        newVersion.setReleaseNote(mPrefs.getString("releaseNote", ""));
        newVersion.setStrUrl(mPrefs.getString("url", ""));
        newVersion.setMd5(mPrefs.getString("md5", ""));
        newVersion.setFileSize(mPrefs.getLong("fileSize", 0));
        newVersion.setTotalFileSize(mPrefs.getLong("totalFileSize", 0));
        newVersion.setPatchFile(mPrefs.getBoolean("patch", false));
        newVersion.setForceMode(mPrefs.getBoolean("forceMode", false));
        newVersion.setIsOverOld(mPrefs.getBoolean("overOld", false));
        return newVersion;
    }

    /**
     * Writes every field together in one synchronous commit, replacing the previous check result
     * as a whole.
     */
    public void setNewVersion(NewVersion newVersion) {
        mPrefs.edit().putInt("version", newVersion.getVersion())
                .putString("displayVersion", newVersion.getDisplayVersion())
                .putString("releaseNote", newVersion.getReleaseNote())
                .putString("url", newVersion.getStrUrl())
                .putString("md5", newVersion.getMd5())
                .putLong("fileSize", newVersion.getFileSize())
                .putLong("totalFileSize", newVersion.getTotalFileSize())
                .putBoolean("patch", newVersion.isPatchFile())
                .putBoolean("forceMode", newVersion.isForceMode())
                .putBoolean("overOld", newVersion.isOverOld())
                .commit();
    }

    /**
     * Afterwards getNewVersion returns version 0, empty strings, zero sizes and false flags.
     */
    public void clear() {
        mPrefs.edit().clear().commit();
    }
}
