package com.obtatec.appupgrade.jar.logic;

import android.content.Context;

import com.obtatec.appupgrade.jar.IVersionInfo;
import com.obtatec.appupgrade.jar.storage.NewVersionPrefs;

/**
 * Reads the stored result of the last check at each call.
 */
public class VersionInfoImpl implements IVersionInfo {

    private Context mContext;
    private String mPackageName;

    /**
     * Keeps no copy; every getter reads preferences again.
     */
    VersionInfoImpl(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    @Override
    public String getNewVersionNum() {
        // With no stored check, the getters return NewVersionPrefs defaults: empty strings, 0 and
        // false.
        return new NewVersionPrefs(mContext, mPackageName).getNewVersion().getDisplayVersion();
    }

    @Override
    public String getReleaseNote() {
        return new NewVersionPrefs(mContext, mPackageName).getNewVersion().getReleaseNote();
    }

    @Override
    public boolean isForceMode() {
        return new NewVersionPrefs(mContext, mPackageName).getNewVersion().isForceMode();
    }

    @Override
    public long getDownloadFileSize() {
        return new NewVersionPrefs(mContext, mPackageName).getNewVersion().getFileSize();
    }

    @Override
    public int getNewVersionCode() {
        // 0 when no check result is stored.
        return new NewVersionPrefs(mContext, mPackageName).getNewVersion().getVersion();
    }
}
