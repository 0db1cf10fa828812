/*
 * Reports download results back to a waiting fetch. On failure it only wakes the waiter. On
 * completion it first hands the path to AppItemStore and then wakes the waiter, so the store is
 * updated before fetch reads it again.
 */
package org.brivirel.mockup.download;

import org.brivirel.mockup.app.AppItemStore;
import org.brivirel.mockup.util.Logger;

class DownloadStatusListener implements DownloadManager.DownloadListener {

    final RpkDownloadCallback callback;

    DownloadStatusListener(RpkDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress(DownloadManager.DownloadProgress progress) {
        //1 表示下载失败
        if (progress.status == DownloadManager.STATUS_FAILED) {
            Logger.debug("DistributionProvider", "SimpleDownloadManager.STATUS_FAILED");
            callback.notifyWaiter();
            Logger.debug("DistributionProvider", "fail notify");
        }
    }

    @Override
    public void onComplete(String path) {
        AppItemStore.onDownloadComplete(path);
        callback.notifyWaiter();
        Logger.debug("DistributionProvider", "complete notify");
    }
}
