/*
 * Per-project limits and timings: each constant passes eight values positionally to the
 * constructor, and the getters return them unchanged. ProjectManager picks one constant from the
 * project type and reads most of these values through its own getters. UrlConfig reads
 * sdkClientType into the upload URLs.
 */
package com.zaltavia.statistics.projecttype;

public enum ProjectConfig {

    /**
     * Argument order is maxStringLength, maxMapSize, maxMapValueLength, maxErrorInfoLength,
     * uploadWaitedTime, sessionIntervalTime, eventUploadWaitedTime, sdkClientType; here
     * eventUploadWaitedTime is 180000 and sdkClientType is 2.
     */
    COMMON(128, 128, 256, 5000, 1000, 30000, 180000l, 2),


    OUT_GOING(128, 128, 256, 5000, 1000, 30000, 60000l, 2),


    GAME(512, 128, 512, 5000, 1000, 30000, 180000l, 4),


    /**
     * Differs from COMMON in sessionIntervalTime (1800000 instead of 30000) and
     * eventUploadWaitedTime (300000 instead of 180000).
     */
    LAUNCHER(128, 128, 256, 5000, 1000, 1800000, 300000l, 2),


    OVERSEA(128, 128, 256, 5000, 1000, 30000, 300000l, 2);


    private int maxStringLength;
    private int maxMapSize;
    private int maxMapValueLength;
    private int maxErrorInfoLength;
    private int uploadWaitedTime;
    private int sessionIntervalTime;
    private long eventUploadWaitedTime;
    private int sdkClientType;


    ProjectConfig(int maxStringLength, int maxMapSize, int maxMapValueLength, int maxErrorInfoLength,
            int uploadWaitedTime, int sessionIntervalTime, long eventUploadWaitedTime, int sdkClientType) {
        this.maxStringLength = maxStringLength;
        this.maxMapSize = maxMapSize;
        this.maxMapValueLength = maxMapValueLength;
        this.maxErrorInfoLength = maxErrorInfoLength;
        this.uploadWaitedTime = uploadWaitedTime;
        this.sessionIntervalTime = sessionIntervalTime;
        this.eventUploadWaitedTime = eventUploadWaitedTime;
        this.sdkClientType = sdkClientType;
    }

    public int getMaxStringLength() {
        return this.maxStringLength;
    }

    public int getMaxMapSize() {
        return this.maxMapSize;
    }

    public int getMaxMapValueLength() {
        return this.maxMapValueLength;
    }

    public int getMaxErrorInfoLength() {
        return this.maxErrorInfoLength;
    }

    public int getUploadWaitedTime() {
        return this.uploadWaitedTime;
    }

    public int getSessionIntervalTime() {
        return this.sessionIntervalTime;
    }

    public long getEventUploadWaitedTime() {
        return this.eventUploadWaitedTime;
    }

    public int getSdkClientType() {
        return this.sdkClientType;
    }
}
