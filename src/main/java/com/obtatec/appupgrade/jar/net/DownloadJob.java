/*
 * Downloads an upgrade package into a local file and reports progress and outcome as message
 * codes, which handleJobMessage turns into DownloadCallBack calls and upgrade-state changes. run
 * checks the shared upgrade state, moves it to DOWNLOADING and holds a partial wake lock around
 * execute. execute settles the local file path in UpgradePrefs, then loops while the state stays
 * DOWNLOADING and the job is not cancelled. On each pass it either verifies a complete file by MD5
 * and finishes, running a PatchJob for patch files, or passes the current file length to
 * HttpUtils.downloadApk and appends what comes back. The response stream is closed through a
 * synchronous message handled in handleJobSyncMessage.
 */
package com.obtatec.appupgrade.jar.net;

import android.content.Context;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.obtatec.appupgrade.jar.exception.AppUpgradeDownloadException;
import com.obtatec.appupgrade.jar.exception.AppUpgradeNetException;
import com.obtatec.appupgrade.jar.exception.AppUpgradeStrogeException;
import com.obtatec.appupgrade.jar.logic.DownloadManager;
import com.obtatec.appupgrade.jar.logic.State;
import com.obtatec.appupgrade.jar.logic.StrogeManager;
import com.obtatec.appupgrade.jar.logic.vo.NewVersion;
import com.obtatec.appupgrade.jar.storage.NewVersionPrefs;
import com.obtatec.appupgrade.jar.storage.UpgradePrefs;
import com.obtatec.appupgrade.jar.utils.CommonUtils;
import com.obtatec.appupgrade.jar.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 下载任务
 */
public class DownloadJob extends Job {
    private static final String TAG = "DownloadJob";
    private static final boolean DEBUG = false;
    /**
     * Supplies the target directory, the callback, the allowed network types and the
     * delete-on-verify-error flag used during execute.
     */
    private DownloadManager.Request mRequest;
    
    /**
     * Maps PatchJob result codes to this job's messages. 200 completes; 201, 202, 203 and 205
     * report a file error, and 203 is also logged; 204 reports lack of space. Any other code sends
     * nothing and leaves the state as it is.
     */
    private PatchJob.PatchListener mPatchListener = new PatchJob.PatchListener() {
        
        @Override
        public void onPatchResult(int resultCode) {
            switch (resultCode) {
                case 200:
                    sendMessage(MSG.MSG_DOWNLOAD_COMPLETE);
                break;
                case 201:
                case 202:
                case 205:
                    sendMessage(MSG.MSG_FILE_ERROR);
                break;
                case 203:
                    Log.e(TAG, "PATCH_FAILED_NO_SDCARD");
                    sendMessage(MSG.MSG_FILE_ERROR);
                break;
                case 204:
                    Log.e(TAG, "PATCH_FAILED_SPACE_NOT_ENOUGH");
                    sendMessage(MSG.MSG_STORAGE_HAS_NO_ENOUGH_SPACE);
                break;
                default:
                break;
            }
        }
    };

    /**
     * Codes are offsets from 100, so they form one numeric block. MSG_IO_CLOSE and
     * MSG_ENTITY_STREAMING_CLOSE are handled in handleJobSyncMessage; the rest go to
     * handleJobMessage.
     */
    private static final class MSG {
        private static final int BASE_DOWNLOAD_MSG = 100;
        static final int MSG_NOT_CHECK_COMPLETE = BASE_DOWNLOAD_MSG + 1; // 还没检查完成
        static final int MSG_ALREADY_DOWNLOADING = BASE_DOWNLOAD_MSG + 2; // 正在下载
        static final int MSG_NETWORK_UNAVAILABLE = BASE_DOWNLOAD_MSG + 3; // 网络不可用
        static final int MSG_DOWNLOAD_COMPLETE = BASE_DOWNLOAD_MSG + 4; // 下载完成
        static final int MSG_FILE_ERROR = BASE_DOWNLOAD_MSG + 5; // 文件错误
        static final int MSG_ALREADY_DOWNLOAD_COMPLETE = BASE_DOWNLOAD_MSG + 6; // 已经完成
        static final int MSG_DOWNLOAD_PAUSED = BASE_DOWNLOAD_MSG + 7; // 已经暂停
        static final int MSG_DOWNLOAD_INTERRUPT = BASE_DOWNLOAD_MSG + 8; // 中断
        static final int MSG_DOWNLOAD_PROGRESS = BASE_DOWNLOAD_MSG + 9; // 下载进度
        static final int MSG_IO_CLOSE = BASE_DOWNLOAD_MSG + 12; // IO关闭
        static final int MSG_DOWNLOADING = BASE_DOWNLOAD_MSG + 10;// 即将开始下载
        static final int MSG_STORAGE_HAS_NO_ENOUGH_SPACE = BASE_DOWNLOAD_MSG + 11; // 磁盘无空间
        static final int MSG_ENTITY_STREAMING_CLOSE = BASE_DOWNLOAD_MSG + 13; // 关闭HttpClient下载连接
        static final int MSG_DOWNLOAD_FILE_VERIFY_ERROR = BASE_DOWNLOAD_MSG + 14; // 下载完成但是md5校验失败
    }

    public DownloadJob(Context context, String packageName, DownloadManager.Request request) {
        super(context, packageName);
        mRequest = request;
    }

    /**
     * Only posts a message. handleJobMessage switches to DOWNLOAD_PAUSED only from DOWNLOADING or
     * DOWNLOAD_INTERRUPT, and the read loop in executeHttp then stops at its next 16 KB chunk.
     */
    public void pause() {
        sendMessage(MSG.MSG_DOWNLOAD_PAUSED);
    }

    @Override
    public void run() {
        State state = mAppUpgrade.getState();
        Log.d(TAG, "@_@ start download state = " + state);

        // Relies on State values being ordered. Anything below READY_TO_DOWNLOAD has not finished
        // checking, and anything at or above DOWNLOAD_COMPLETE has nothing left to fetch.
        if (state.value() < State.READY_TO_DOWNLOAD.value()) {
            sendMessage(MSG.MSG_NOT_CHECK_COMPLETE);
        } else if (state.value() >= State.DOWNLOAD_COMPLETE.value()) {
            sendMessage(MSG.MSG_ALREADY_DOWNLOAD_COMPLETE);
        } else if (state == State.READY_TO_DOWNLOAD || state == State.DOWNLOAD_PAUSED || state == State.DOWNLOAD_INTERRUPT) {
            // The state is set before the network check so that a second run sees DOWNLOADING. If
            // the network is down, the MSG_NETWORK_UNAVAILABLE handler puts it back to
            // READY_TO_DOWNLOAD.
            mAppUpgrade.setState(State.DOWNLOADING);
            sendMessage(MSG.MSG_DOWNLOADING);

            if (!HttpUtils.isNetworkAvailable(mContext)) {
                sendMessage(MSG.MSG_NETWORK_UNAVAILABLE);
            } else {
                PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running with the screen off; the tag includes
                // the thread id. The finally block releases it even if execute throws, and isHeld
                // avoids releasing a lock that is no longer held.
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + Thread.currentThread().getId());
                wakeLock.acquire();
                try {
                    execute();
                } finally {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            }
        } else {
            Log.e(TAG, "download error state = " + mAppUpgrade.getState());
            sendMessage(MSG.MSG_ALREADY_DOWNLOADING);
        }
    }

    /**
     * Calls the base cancel first, so the loops stop at their next isCanceled check. Then it
     * optionally deletes the file at the stored path; the path itself stays in prefs.
     */
    public boolean cancel(boolean deleteFile) {
        boolean result = cancel();
        String localFilePath = new UpgradePrefs(mContext, mPackageName).getString("key_download_local_filename", "");
        File file = new File(localFilePath);
        if (deleteFile && file.exists()) {
            file.delete();
        }

        return result;
    }

    private void execute() {
        Log.d(TAG, "execute download--->>>>");
        String localPath = "";
        UpgradePrefs upgradePrefs = new UpgradePrefs(mContext, mPackageName);
        String localFilePath = upgradePrefs.getString("key_download_local_filename", "");

        StrogeManager strogeManager = new StrogeManager(mContext, mPackageName);
        // Runs before the validity check. When the new version overrides the old one, the stored
        // file is deleted, and isInvalidateLocalFileName then also returns true, so a fresh file
        // name is generated.
        deleteOldVersionFile(localFilePath);
        try {
            boolean invalidateLocalFileName = isInvalidateLocalFileName(localFilePath, strogeManager);
            Log.d(TAG, "invalidateLocalFileName = " + invalidateLocalFileName);
            if (invalidateLocalFileName) {
                Log.d(TAG, "prefs localFileName isEmpty or the file path is different! localFilePath = " + localFilePath);
                localPath = strogeManager.getLocalFileName(mRequest.getLocalDirectory());
                // Stored so that a later run resumes into the same file.
                upgradePrefs.setString("key_download_local_filename", localPath);
            } else {
                localPath = strogeManager.getLocalDir(localFilePath);
            }
        } catch (AppUpgradeStrogeException e) {
            Log.e(TAG, e.getMessage());
            // Error code 10 maps to a file error and 11 to lack of space. Any other code ends
            // execute without sending a message.
            if (e.getErrorCode() == 10) {
                sendMessage(MSG.MSG_FILE_ERROR);
            } else {
                if (e.getErrorCode() == 11) {
                    sendMessage(MSG.MSG_STORAGE_HAS_NO_ENOUGH_SPACE);
                }
            }
            return;
        }

        Log.d(TAG, "download localPath = " + localPath);
        // The loop ends on a break, on cancel, or when a handler moves the state away from
        // DOWNLOADING (pause, or the resets to READY_TO_DOWNLOAD on errors).
        while (mAppUpgrade.getState() == State.DOWNLOADING && !isCanceled()) {
            try {
                // NewVersion is re-read on every pass rather than cached.
                NewVersionPrefs newVersionPrefs = new NewVersionPrefs(mContext, mPackageName);
                NewVersion newVersion = newVersionPrefs.getNewVersion();
                // Example with fileSize 1000: a local length of 1000 goes to verification; 1200 is
                // deleted and downloaded again from 0; 600 makes executeHttp resume from byte 600.
                if (checkFileFinish(localPath, newVersion.getFileSize())) {
                    Log.d(TAG, "file download finish!!!!");
                    if(verifyFileByMd5(localPath, newVersion.getMd5())) {
                        Log.d(TAG, "verify file success!!!");
                        HttpUtils.uploadLog(mContext, 11100, newVersion);
                        downloadCompleteOperate(newVersion);
                        break;
                    } else {
                        // After a failed check the file is kept unless the request asks for
                        // deletion. Either way the loop stops, and the handler resets the state to
                        // READY_TO_DOWNLOAD.
                        if(mRequest.isDeleFileOnVerifyError()) {
                            CommonUtils.deleteDownloadFile(localPath);
                        }
                        sendMessage(MSG.MSG_DOWNLOAD_FILE_VERIFY_ERROR);
                        break;
                    }
                }
                executeHttp(localPath);
                Log.d(TAG, "state:" + mAppUpgrade.getState() + ":" + isCanceled());
            } catch (IOException e) {
                // The loop breaks only when the current network type is not allowed and the state
                // is no longer DOWNLOADING. Otherwise the next pass retries at once, as long as
                // the job is still DOWNLOADING and not cancelled.
                if (mAppUpgrade.getState() == State.DOWNLOAD_INTERRUPT) {
                    sendMessage(MSG.MSG_DOWNLOAD_INTERRUPT);
                }
                if (!DownloadManager.isSupportNetType(mContext, mRequest) && mAppUpgrade.getState() != State.DOWNLOADING) {
                    break;
                }
            } catch (AppUpgradeNetException e) {
                if (mAppUpgrade.getState() == State.DOWNLOAD_INTERRUPT) {
                    sendMessage(MSG.MSG_DOWNLOAD_INTERRUPT);
                }
                if (!DownloadManager.isSupportNetType(mContext, mRequest) && mAppUpgrade.getState() != State.DOWNLOADING) {
                    break;
                }
                // The network is up and nothing interrupted the download: the server or the
                // connection failed, and an immediate retry would only fail again.
                if (DownloadManager.isSupportNetType(mContext, mRequest) && mAppUpgrade.getState() == State.DOWNLOADING) {
                    // The handler reports error 1001 and resets the state to READY_TO_DOWNLOAD, so
                    // a later run can start again.
                    sendMessage(MSG.MSG_NETWORK_UNAVAILABLE);
                    break;
                }
            }
        }
    }
    
    private boolean verifyFileByMd5(String localPath, String remoteMd5) {
        return CommonUtils.verifyFileByMd5(localPath, remoteMd5);
    }

    /**
     * Deletes only when the new version is flagged to override the old one and a path was stored.
     */
    private void deleteOldVersionFile(String localFilePath) {
        NewVersion newVersion = new NewVersionPrefs(mContext, mPackageName).getNewVersion();
        Log.d(TAG, "deleteOldVersionFile(" + localFilePath + ") isOverOld = " + newVersion.isOverOld() + " isEmpty = " + TextUtils.isEmpty(localFilePath));
        if (newVersion.isOverOld() && !TextUtils.isEmpty(localFilePath)) {
            File lastFile = new File(localFilePath);
            if (lastFile.exists()) {
                lastFile.delete();
            }
        }
    }
    
    /**
     * Returns true when no file is stored, when the version overrides the old one, or when the
     * request directory differs from what StrogeManager.getLocalPath gives for the stored file. A
     * trailing separator is trimmed first, so "/a/b/" compares equal to "/a/b". An empty request
     * directory never counts as a mismatch.
     */
    private boolean isInvalidateLocalFileName(String localFilePath, StrogeManager strogeManager) {
        boolean emptyLocal = TextUtils.isEmpty(localFilePath);
        String localPath = emptyLocal ? "" : strogeManager.getLocalPath(localFilePath);
        String requestPath = mRequest.getLocalDirectory();
        
        if(!TextUtils.isEmpty(requestPath) && requestPath.endsWith(File.separator)) {
            requestPath = requestPath.substring(0, requestPath.lastIndexOf(File.separator));
        }
        Log.d(TAG, "localPath = " + localPath + " requestPath = " + requestPath);
        boolean unequalDownloadDir = !TextUtils.isEmpty(requestPath) && !emptyLocal && !requestPath.equals(localPath);
        
        NewVersion newVersion = new NewVersionPrefs(mContext, mPackageName).getNewVersion();
        Log.d(TAG, "isInvalidateLocalFileName() emptyLocal = " + emptyLocal + " unequalDownloadDir = " + unequalDownloadDir + " isOverOld = " + newVersion.isOverOld());
        return emptyLocal || unequalDownloadDir || newVersion.isOverOld();
    }

    private void downloadCompleteOperate(NewVersion newVersion) {
        if(newVersion.isPatchFile()) {
            // Calls run directly, so the patch runs on this download thread before execute breaks.
            // Its listener sends the completion or error message.
            new PatchJob(mContext, mPackageName, mPatchListener).run();
        } else {
            sendMessage(MSG.MSG_DOWNLOAD_COMPLETE);
        }
    }

    /**
     * The current file length is the resume offset. A log is uploaded only when starting from an
     * empty file. setProperty changes keep-alive for the whole process, not just this request.
     */
    private void executeHttp(String localPath) throws AppUpgradeNetException, IOException {
        InputStream content = null;
        FileOutputStream out = null;
        NewVersionPrefs newVersionPrefs = new NewVersionPrefs(mContext, mPackageName);
        NewVersion newVersion = newVersionPrefs.getNewVersion();
        File file = new File(localPath);
        int currentSize = (int) file.length();
        if (currentSize == 0) {
            HttpUtils.uploadLog(mContext, 12100, newVersion);
        }
        int totalSize = (int) newVersion.getFileSize();
        System.setProperty("http.keepAlive", "false");
        try {
            content = HttpUtils.downloadApk(mContext, newVersion.getStrUrl(), currentSize, totalSize);
            int nLen;
            int buffersize = 1024 * 16;
            byte[] bytes = new byte[buffersize];
            // Append mode keeps the bytes already on disk, which matches the currentSize offset
            // passed to downloadApk.
            out = new FileOutputStream(file, true);
            final BufferedInputStream bufferedInputStream = new BufferedInputStream(content);
            // start download
            while ((nLen = bufferedInputStream.read(bytes, 0, buffersize)) != -1) {
                // State and cancel are checked per chunk. The exception thrown here is caught
                // below and only logged, so executeHttp returns normally and the outer loop
                // re-tests the state.
                if (!checkDownloadState() || isCanceled()) {
                    throw new AppUpgradeDownloadException("state error or job is canceled");
                }
                // Covers a file removed mid-download, for example by cancel(true). The file-error
                // handler resets the state, which ends the outer loop.
                if (!file.exists()) {
                    sendMessage(MSG.MSG_FILE_ERROR);
                    throw new AppUpgradeDownloadException("file deleted when downloading");
                }
                out.write(bytes, 0, nLen);
                currentSize += nLen;
                Message message = obtainMessage(MSG.MSG_DOWNLOAD_PROGRESS);
                // arg1 counts all bytes in the file, including earlier runs. The handler passes
                // the values back to onDownloading as (total, curr).
                message.arg1 = currentSize;
                message.arg2 = totalSize;
                sendMessage(message);
            }
        } catch (AppUpgradeDownloadException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // IOExceptions from reading still reach execute, but only after this block has run.
            // The input stream is handed to handleJobSyncMessage for closing; it is null there if
            // downloadApk threw, and that case is checked.
            if (out != null) {
                out.flush();
                out.close();
            }
            final Message message = obtainSyncMessage(MSG.MSG_IO_CLOSE);
            message.obj = content;
            sendSyncMessage(message);
        }
    }
    
    /**
     * Besides returning false for any state other than DOWNLOADING, it also posts the interrupt
     * event when the state is DOWNLOAD_INTERRUPT.
     */
    private boolean checkDownloadState() {
        boolean isRight = true;
        State state = mAppUpgrade.getState();
        if(state != State.DOWNLOADING) {
            isRight = false;
            if(state == State.DOWNLOAD_INTERRUPT) {
                sendMessage(MSG.MSG_DOWNLOAD_INTERRUPT);
            }
            Log.e(TAG, "checkDownloadState state = " + state);
        }
        return isRight;
    }

    /**
     * Returns true only on an exact size match. An oversized file, or any file when the expected
     * size is 0 or less, is deleted so the download restarts from zero.
     */
    private boolean checkFileFinish(String localPath, long fileSize) {
        File file = new File(localPath);
        if (file.exists()) {
            int localLen = (int) file.length();
            if (fileSize > 0) {
                if (localLen > fileSize) {
                    file.delete();
                } else if (localLen == fileSize) {
                    return true;
                }
            } else {
                file.delete();
            }
        }
        return false;
    }

    @Override
    void handleJobMessage(Message message) {
        // With no callback the message is dropped entirely, including the state changes in the
        // cases below.
        DownloadManager.DownloadCallBack callBack = mRequest.getCallBack();
        if (callBack == null) {
            return;
        }
        switch (message.what) {
            case MSG.MSG_NOT_CHECK_COMPLETE:
                if (callBack != null) {
                    callBack.onError(3001);
                }
                break;
            case MSG.MSG_ALREADY_DOWNLOADING:
                if (callBack != null) {
                    callBack.onError(3002);
                }
                break;
            case MSG.MSG_NETWORK_UNAVAILABLE:
                if (callBack != null) {
                    callBack.onError(1001);
                }
                // Reset so that run accepts a new start.
                mAppUpgrade.setState(State.READY_TO_DOWNLOAD);
                break;
            case MSG.MSG_DOWNLOAD_COMPLETE:
                // Applied only while still DOWNLOADING, so a completion arriving after a pause or
                // an error reset does not overwrite that state.
                if(mAppUpgrade.getState() == State.DOWNLOADING) {
                    mAppUpgrade.setState(State.DOWNLOAD_COMPLETE);
                    if (callBack != null) {
                        callBack.onEvent(DownloadManager.EventType.DOWNLOAD_COMPLETE);
                    }
                }
                break;
            case MSG.MSG_FILE_ERROR:
                if (callBack != null) {
                    callBack.onError(3003);
                }
                mAppUpgrade.setState(State.READY_TO_DOWNLOAD);
                break;
            case MSG.MSG_DOWNLOADING:
                if (callBack != null) {
                    callBack.onEvent(DownloadManager.EventType.DOWNLOADING);
                }
                break;
            case MSG.MSG_ALREADY_DOWNLOAD_COMPLETE:
                if (callBack != null) {
                    callBack.onEvent(DownloadManager.EventType.DOWNLOAD_COMPLETE);
                }
                break;
            case MSG.MSG_DOWNLOAD_PAUSED:
                if(mAppUpgrade.getState() == State.DOWNLOADING || mAppUpgrade.getState() == State.DOWNLOAD_INTERRUPT) {
                    mAppUpgrade.setState(State.DOWNLOAD_PAUSED);
                    if (callBack != null) {
                        callBack.onEvent(DownloadManager.EventType.DOWNLOAD_PAUSED);
                    }
                }
                break;
            case MSG.MSG_DOWNLOAD_INTERRUPT:
                if (callBack != null) {
                    callBack.onEvent(DownloadManager.EventType.DOWNLOAD_INTERRUPT);
                }
                break;
            case MSG.MSG_DOWNLOAD_PROGRESS:
                if (callBack != null) {
                    int curr = message.arg1;
                    int total = message.arg2;
                    // Argument order is (total, current), the reverse of arg1 and arg2.
                    callBack.onDownloading(total, curr);
                }
                break;
            case MSG.MSG_STORAGE_HAS_NO_ENOUGH_SPACE:
                if (callBack != null) {
                    callBack.onError(1003);
                }
                mAppUpgrade.setState(State.READY_TO_DOWNLOAD);
                break;
            // This case has no break, but it falls only into the empty default branch.
            case MSG.MSG_DOWNLOAD_FILE_VERIFY_ERROR:
                if (callBack != null) {
                    callBack.onError(3006);
                }
                mAppUpgrade.setState(State.READY_TO_DOWNLOAD);
            default:
                break;
        }
    }

    @Override
    protected void handleJobSyncMessage(Message message) {
        switch (message.what) {
            case MSG.MSG_IO_CLOSE:
                InputStream input = (InputStream) message.obj;
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MSG.MSG_ENTITY_STREAMING_CLOSE:
                HttpEntity entity = (HttpEntity) message.obj;
                consume(entity);
                break;
            default:
                break;
        }
    }

}
