/*
 * Serves app packages as the "package" provider. fetch copies an already stored package file to
 * the requested path. When no item is stored, it requests the package details, lets
 * RpkDownloadCallback and DownloadStatusListener download the package, and blocks the calling
 * thread on a per-thread lock until one of them calls notifyWaiter. needUpdate reports a pending
 * update from the stored status, or else starts a background details request that downloads a
 * newer server version, and answers false at once.
 */
package org.brivirel.mockup.download;

import android.content.Context;

import java.io.File;

import org.brivirel.common.utils.FileUtils;
import org.brivirel.distribution.DistributionInfo;
import org.brivirel.distribution.DistributionService;
import org.brivirel.distribution.DistributionStatus;
import org.brivirel.fetch.FetchResult;
import org.brivirel.mockup.app.AppItem;
import org.brivirel.mockup.app.AppItemStore;
import org.brivirel.mockup.server.logic.RpkDetailInfo;
import org.brivirel.mockup.server.logic.RpkDetailRequest;
import org.brivirel.mockup.util.Logger;

public class DistributionProvider implements DistributionService {

    private static final String TAG = "DistributionProvider";
    private Context appContext;

    public DistributionProvider(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Each thread gets its own lock object, created on its first get(). The same object is handed
     * to the callback, so its notify reaches the thread waiting in fetch.
     */
    private ThreadLocal<Object> waitLock = new ThreadLocal<Object>() {
        @Override
        protected Object initialValue() {
            return new Object();
        }
    };

    @Override
    public FetchResult fetch(String packageName, String versionName, String path) {
        // A stored item with a file is copied directly. A stored item without a file, or a failed
        // copy, ends in PACKAGE_UNAVAILABLE without trying a download.
        AppItem appItem = AppItemStore.getAppItem(appContext, packageName);
        if (appItem != null) {
            File appFile = appItem.getFile();
            if (appFile != null) {
                File outFile = new File(path);
                if (FileUtils.copyFile(appFile, outFile)) {
                    return FetchResult.OK;
                }
            }
        } else {
            Logger.debug(TAG, "fetch download rpk file");
            Object lock = waitLock.get();
            final RpkDetailRequest request = new RpkDetailRequest(packageName, new
                    RpkDownloadCallback(this, lock));
            request.action();
            synchronized (lock) {
                try {
                    // The wait is capped at 30 * 1000 ms, so fetch resumes after 30 seconds even
                    // if no callback notifies.
                    lock.wait(30 * 1000);
                    Logger.debug(TAG, "wait timeout");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The store is checked again after the wait; if it still has no item for the package,
            // the result is PACKAGE_UNAVAILABLE.
            appItem = AppItemStore.getAppItem(appContext, packageName);
            if (appItem != null) {
                Logger.debug(TAG, "exist appItem");
                File appFile = appItem.getFile();
                File outFile = new File(path);
                if (FileUtils.copyFile(appFile, outFile)) {
                    return FetchResult.OK;
                }
            }
        }
        return FetchResult.PACKAGE_UNAVAILABLE;
    }


    @Override
    public DistributionInfo getDistributionInfo(String s) {
        return null;
    }

    @Override
    public DistributionStatus getDistributionStatus(String s) {
        return null;
    }

    /**
     * Returns true only when the stored item's status is STATUS_NEED_UPDATE. A missing item gives
     * false and sends no request. Any other status starts an asynchronous details request and
     * returns false before that request completes.
     */
    @Override
    public boolean needUpdate(String packageName) {
        AppItem appItem = AppItemStore.getAppItem(appContext, packageName);
        Logger.debug(TAG, "needUpdate not find appItem");
        if (appItem != null) {
            boolean needUpdate=appItem.getStatus() == AppItem.STATUS_NEED_UPDATE;
            if (needUpdate){
                return true;
            }else {
                //重新获取详情，服务端版本较新时下载
                RpkDetailRequest request = new RpkDetailRequest(packageName, new RpkDetailRequest.Callback() {
                    @Override
                    public void onResponse(Object response) {
                        onDetailReceived((RpkDetailInfo) response);
                    }

                    public void onDetailReceived(RpkDetailInfo info) {
                        final String pkgName = info.getPackageName();
                        final int version = info.getVersion();
                        final AppItem localAppItem = AppItemStore.getAppItem(appContext, pkgName);
                        final int localVersion = localAppItem.getVersionCode();
                        // Downloads only when the server version is strictly greater than the
                        // local versionCode: with local 3, server 4 submits a task and server 3
                        // does nothing.
                        if (localVersion < version) {
                            DownloadManager.DownloadTask task = new DownloadManager.DownloadTask();
                            // This listener has no lock to notify, because needUpdate does not
                            // wait; on completion it only passes the path to the store.
                            task.listener = new DownloadManager.DownloadListener() {
                                @Override
                                public void onProgress(DownloadManager.DownloadProgress progress) {
                                    //1 表示下载失败
                                    if (progress.status == DownloadManager.STATUS_FAILED) {
                                        Logger.debug(TAG, "needUpdate SimpleDownloadManager.STATUS_FAILED");
                                    }
                                }

                                @Override
                                public void onComplete(String path) {
                                    AppItemStore.onDownloadComplete(path);
                                    Logger.debug(TAG, "needUpdate complete notify");
                                }
                            };
                            task.url = info.getRpkUrl();
                            // Downloads are saved as <download dir>/<package>.rpk, the package
                            // name cut to its last part so the file stays in that dir.
                            task.localPath = AppItemStore.getDownloadDir() + "/" + new File(info
                                    .getPackageName()).getName() + ".rpk";
                            task.md5 = info.getFileMD5();
                            Logger.debug(TAG, "needUpdate request.mFileMd5=" + task.md5);
                            DownloadManager.getInstance()
                                    .submit(task);
                        }
                    }

                    @Override
                    public void onErrorResponse() {
                        Logger.debug(TAG, "needUpdate onErrorResponse");
                    }
                });
                request.action();
            }
        }
        return false;
    }

}
