/*
 * Receives the details response for a package that fetch is waiting on. A successful response
 * becomes a download task whose listener is a DownloadStatusListener holding this callback. An
 * error response wakes the waiter at once. The lock is the same per-thread object that fetch waits
 * on.
 */
package org.brivirel.mockup.download;

import java.io.File;

import org.brivirel.mockup.app.AppItemStore;
import org.brivirel.mockup.server.logic.RpkDetailInfo;
import org.brivirel.mockup.server.logic.RpkDetailRequest;
import org.brivirel.mockup.util.Logger;

class RpkDownloadCallback implements RpkDetailRequest.Callback {
    final DistributionProvider provider;
    final Object lock;

    RpkDownloadCallback(DistributionProvider provider, Object lock) {
        this.provider = provider;
        this.lock = lock;
    }

    @Override
    public void onResponse(Object response) {
        onDetailReceived((RpkDetailInfo) response);
    }

    public void onDetailReceived(RpkDetailInfo info) {
        DownloadManager.DownloadTask task = new DownloadManager.DownloadTask();
        task.listener = new DownloadStatusListener(this);
        // The task's url, path and md5 all come from the details; because of String.valueOf, a
        // null package name gives a file named "null.rpk" rather than an exception here.
        task.url = info.getRpkUrl();
        // Only the last part of the package name is taken, so the file stays in the download dir.
        task.localPath = AppItemStore.getDownloadDir() + "/"
                + new File(String.valueOf(info.getPackageName())).getName() + ".rpk";
        task.md5 = info.getFileMD5();
        Logger.debug("DistributionProvider", "request.mFileMd5=" + task.md5);
        DownloadManager.getInstance()
                .submit(task);
    }

    @Override
    public void onErrorResponse() {
        Logger.debug("DistributionProvider", "onErrorResponse");
        this.notifyWaiter();
        Logger.debug("DistributionProvider", "onErrorResponse notify");
    }

    /**
     * notify wakes one thread waiting on this lock, and holding the monitor is required to call
     * it. Since each fetching thread has its own lock, the thread woken is the one that started
     * this request.
     */
    final void notifyWaiter() {
        synchronized (lock) {
            lock.notify();
        }
    }
}
