package com.obtatec.appupgrade.jar;

import com.obtatec.appupgrade.jar.logic.CheckManager;
import com.obtatec.appupgrade.jar.logic.DownloadManager;
import com.obtatec.appupgrade.jar.logic.InstallManager;

/**
 * Public face of the library. Check, download and install each return a handle that can be
 * cancelled.
 */
public interface IAppUpgrade {

    IManager checkAppVersion(CheckManager.Request request);

    IDownloadManager downloadApk(DownloadManager.Request request);

    IManager installApk(InstallManager.Request request);

    void onKeyUpgrade();

    IVersionInfo getVersionInfo();
}
