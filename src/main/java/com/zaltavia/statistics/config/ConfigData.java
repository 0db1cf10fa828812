package com.zaltavia.statistics.config;

/**
 * Server-side limits, kept by ConfigManager in the "zaltavia_config" preferences.
 */
public class ConfigData {
    /**
     * These defaults apply only to an object built directly. ConfigManager.loadConfig overwrites
     * every field from preferences, and several of its fallbacks come from ProjectManager.
     */
    private int version = 1;
    private int wifiMinFlowUpload = 0;
    private int wifiMaxUploadSize = 100000;
    private int mobileMinFlowUpload = 500;
    private int gprsMaxUploadSize = 10000;
    /**
     * 5000 and the maxDatabaseStore default of 5 match the preference fallbacks in ConfigManager,
     * so a new object and a fresh install agree.
     */
    private int tableMaxNumber = 5000;
    private int appEventCountWhenCheckUpload = 10;
    /**
     * 0 turns activity statistics off, and any other value turns them on; see isEnabled.
     */
    private int enableStatisticsActivity = 0;
    private int maxDatabaseStore = 5;

    public ConfigData() {
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getWifiMinFlowUpload() {
        return wifiMinFlowUpload;
    }

    public void setWifiMinFlowUpload(int wifiMinFlowUpload) {
        this.wifiMinFlowUpload = wifiMinFlowUpload;
    }

    public int getWifiMaxUploadSize() {
        return wifiMaxUploadSize;
    }

    public void setWifiMaxUploadSize(int wifiMaxUploadSize) {
        this.wifiMaxUploadSize = wifiMaxUploadSize;
    }

    public int getMobileMinFlowUpload() {
        return mobileMinFlowUpload;
    }

    public void setMobileMinFlowUpload(int mobileMinFlowUpload) {
        this.mobileMinFlowUpload = mobileMinFlowUpload;
    }

    public int getGprsMaxUploadSize() {
        return gprsMaxUploadSize;
    }

    public void setGprsMaxUploadSize(int gprsMaxUploadSize) {
        this.gprsMaxUploadSize = gprsMaxUploadSize;
    }

    public int getTableMaxNumber() {
        return tableMaxNumber;
    }

    public void setTableMaxNumber(int tableMaxNumber) {
        this.tableMaxNumber = tableMaxNumber;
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

    public int getMaxDatabaseStore() {
        return maxDatabaseStore;
    }

    public void setMaxDatabaseStore(int maxDatabaseStore) {
        this.maxDatabaseStore = maxDatabaseStore;
    }

    /**
     * Activity statistics are stored only when the server enables them.
     */
    public boolean isEnabled() {
        return enableStatisticsActivity != 0;
    }
}
