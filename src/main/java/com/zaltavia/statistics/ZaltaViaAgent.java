package com.zaltavia.statistics;

/**
 * Upload switches read by ZaltaViaManager.canUpload(): uploads are allowed on Wi-Fi and on mobile
 * data.
 */
public class ZaltaViaAgent {
    /**
     * Both switches are constants, so no setting here turns uploads off.
     */
    public static boolean isUploadEnabledWhenWifi() {
        return true;
    }

    public static boolean isUploadEnabledWhenDataConnection() {
        return true;
    }
}
