package com.obtatec.appupgrade.jar;

/**
 * Details of the newer version found by the last check.
 */
public interface IVersionInfo {

    String getNewVersionNum();

    String getReleaseNote();

    boolean isForceMode();

    long getDownloadFileSize();

    int getNewVersionCode();
}
