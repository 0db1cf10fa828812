package com.obtatec.zaltavia.statistics.ota.projecttype;

import android.content.Context;

import com.obtatec.zaltavia.statistics.ota.ZaltaViaApplication;
import com.zaltavia.statistics.projecttype.ProjectConfig;
import com.zaltavia.statistics.projecttype.UploadFlowLimit;
import com.zaltavia.statistics.projecttype.UrlConfig;

/**
 * The collector's app id, server URLs and upload limits. The app id and URLs are read at each call
 * from the Java system properties zaltavia.ota.appId, zaltavia.ota.uploadUrl,
 * zaltavia.ota.uploadProductUrl, zaltavia.ota.syncCfgUrl and zaltavia.ota.syncCfgProductUrl, with the
 * project's addresses (and the running package name as app id) as defaults.
 */
public class ProjectConfigSingleton {
    private static ProjectConfigSingleton sInstance;

    private final UrlConfig mUrlConfig = new UrlConfig(1, ProjectConfig.COMMON);
    private final UploadFlowLimit mFlowLimit = UploadFlowLimit.COMMON;

    public static synchronized ProjectConfigSingleton getInstance() {
        if (sInstance == null) {
            sInstance = new ProjectConfigSingleton();
        }
        return sInstance;
    }

    public String getOtaAppId() {
        Context context = ZaltaViaApplication.getContext();
        return System.getProperty("zaltavia.ota.appId", context == null ? "" : context.getPackageName());
    }

    /** Upload URL; "&d=..&t=.." is appended, so it holds a "?". */
    public String getUploadUrl() {
        return System.getProperty("zaltavia.ota.uploadUrl", mUrlConfig.getUploadUrl());
    }

    public String getUploadProductUrl() {
        return System.getProperty("zaltavia.ota.uploadProductUrl", mUrlConfig.getBackupUploadUrl());
    }

    /** Config URL; "a=..&b=7&c=.." is appended, so it ends with "?". */
    public String getSyncCfgUrl() {
        return System.getProperty("zaltavia.ota.syncCfgUrl", mUrlConfig.getSyncUrl() + "?");
    }

    public String getSyncCfgProductUrl() {
        return System.getProperty("zaltavia.ota.syncCfgProductUrl", mUrlConfig.getBackupSyncUrl() + "?");
    }

    public int getWifiMinUploadFlow() {
        return mFlowLimit.getWifiMinUploadFlow();
    }

    public int getWifiMaxUploadFlow() {
        return mFlowLimit.getWifiMaxUploadFlow();
    }

    public int getGprsMinUploadFlow() {
        return mFlowLimit.getGprsMinUploadFlow();
    }

    public int getGprsMaxUploadFlow() {
        return mFlowLimit.getGprsMaxUploadFlow();
    }

    public int getAppEventCountWhenCheckUpload() {
        return mFlowLimit.getAppEventCountWhenCheckUpload();
    }
}
