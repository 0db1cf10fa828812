package com.obtatec.zaltavia.statistics.ota.cfg;

import com.obtatec.zaltavia.statistics.ota.util.ToStringClass;

/**
 * The upload configuration: limits in bytes, the table row limit, the app_event count that starts
 * an upload, the activity switch (1 = on) and the database size in MB.
 */
public class CfgObject extends ToStringClass {
    private static final long serialVersionUID = 1L;

    private int versionNum;
    private int minWifiUploadSize;
    private int maxWifiUploadSize;
    private int minGprsUploadSize;
    private int maxGprsUploadSize;
    private int maxTableNumber;
    private int appEventCountWhenCheckUpload;
    private int enableStatisticsActivity;
    private int mbMaxStore;

    public int getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(int versionNum) {
        this.versionNum = versionNum;
    }

    public int getMinWifiUploadSize() {
        return minWifiUploadSize;
    }

    public void setMinWifiUploadSize(int minWifiUploadSize) {
        this.minWifiUploadSize = minWifiUploadSize;
    }

    public int getMaxWifiUploadSize() {
        return maxWifiUploadSize;
    }

    public void setMaxWifiUploadSize(int maxWifiUploadSize) {
        this.maxWifiUploadSize = maxWifiUploadSize;
    }

    public int getMinGprsUploadSize() {
        return minGprsUploadSize;
    }

    public void setMinGprsUploadSize(int minGprsUploadSize) {
        this.minGprsUploadSize = minGprsUploadSize;
    }

    public int getMaxGprsUploadSize() {
        return maxGprsUploadSize;
    }

    public void setMaxGprsUploadSize(int maxGprsUploadSize) {
        this.maxGprsUploadSize = maxGprsUploadSize;
    }

    public int getMaxTableNumber() {
        return maxTableNumber;
    }

    public void setMaxTableNumber(int maxTableNumber) {
        this.maxTableNumber = maxTableNumber;
    }

    public int getAppEventCountWhenCheckUpload() {
        return appEventCountWhenCheckUpload;
    }

    public void setAppEventCountWhenCheckUpload(int appEventCountWhenCheckUpload) {
        this.appEventCountWhenCheckUpload = appEventCountWhenCheckUpload;
    }

    public int getEnableStatisticsActivity() {
        return enableStatisticsActivity;
    }

    public void setEnableStatisticsActivity(int enableStatisticsActivity) {
        this.enableStatisticsActivity = enableStatisticsActivity;
    }

    public int getMbMaxStore() {
        return mbMaxStore;
    }

    public void setMbMaxStore(int mbMaxStore) {
        this.mbMaxStore = mbMaxStore;
    }

    public boolean isStatisticsActivityEnabled() {
        return enableStatisticsActivity == 1;
    }
}
