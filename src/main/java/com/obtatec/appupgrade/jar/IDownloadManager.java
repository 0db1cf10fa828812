package com.obtatec.appupgrade.jar;

/**
 * Download handle: besides cancel, it can pause and restart.
 */
public interface IDownloadManager extends IManager {

    void pause();

    void restart();

    String getDownloadPath();

    int getInterruptReason();
}
