package com.obtatec.appupgrade.jar.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Upgrade state and file names, one preferences file per package.
 */
public class UpgradePrefs {

    private final SharedPreferences mPrefs;

    /**
     * Keys read elsewhere include key_download_local_filename and key_install_version_name.
     */
    public UpgradePrefs(Context context, String packageName) {
        mPrefs = context.getSharedPreferences("appupgrade_" + packageName, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    /**
     * Every setter commits synchronously, one key per commit.
     */
    public void setInt(String key, int value) {
        mPrefs.edit().putInt(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void setString(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }

    public void clear() {
        mPrefs.edit().clear().commit();
    }
}
