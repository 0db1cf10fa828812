/*
 * Coordinates an app's upgrade flow as a process-wide singleton that forwards each request to one
 * shared CheckManager, DownloadManager or InstallManager, kept in a map keyed by class name. A
 * State value is held in memory and mirrored into UpgradePrefs on every setState, so a restart
 * resumes from the saved value, and the constructor maps states that cannot survive a restart back
 * to a stable one. Entering DOWNLOADING posts a main-thread message that registers connectivity
 * and storage receivers, and leaving it unregisters them, except on DOWNLOAD_INTERRUPT, so the
 * receivers can resume the download when network or media returns. If an earlier install was
 * recorded, its outcome is reported in the background during construction.
 */
package com.obtatec.appupgrade.jar.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obtatec.appupgrade.jar.IAppUpgrade;
import com.obtatec.appupgrade.jar.IDownloadManager;
import com.obtatec.appupgrade.jar.IManager;
import com.obtatec.appupgrade.jar.IVersionInfo;
import com.obtatec.appupgrade.jar.exception.AppUpgradeNetException;
import com.obtatec.appupgrade.jar.exception.AppUpgradeRuntimeException;
import com.obtatec.appupgrade.jar.logic.vo.NewVersion;
import com.obtatec.appupgrade.jar.net.HttpUtils;
import com.obtatec.appupgrade.jar.storage.NewVersionPrefs;
import com.obtatec.appupgrade.jar.storage.UpgradePrefs;
import com.obtatec.appupgrade.jar.utils.CommonUtils;
import com.obtatec.appupgrade.jar.utils.Log;
import com.obtatec.appupgrade.jar.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class AppUpgradeImpl implements IAppUpgrade {

    private static final String TAG = "AppUpgradeImpl";

    // 封装上次升级信息
    private UpgradePrefs mUpgradePrefs;

    /**
     * Filled once in the constructor with three managers; the entry points cast by key, so each
     * key must map to its own manager type.
     */
    private final Map<String, IManager> mManagerMap;
    private static AppUpgradeImpl sAppUpgradeManager;
    private Context mApplicationContext;
    private Handler mUIHandler;
    private DownloadBroadcastReceiver mReceiver;
    private NetBroadcastReceiver mNetBroadcastReceiver;

    private VersionInfoImpl mVersionInfoImpl;

    /**
     * Lock guarding mState and its persisted copy in setState and getState.
     */
    private final Object mStateObj = new Object();
    private State mState = State.INITIAL;

    /**
     * Message codes handled by mCallback on the main looper.
     */
    private static final int MSG_UI_REGISTER_BROADCASTRECEIVER = 100;
    private static final int MSG_UI_UNREGITER_BROADCASTRECEIVER = 101;

    // 打包的包名
    private String mPackageName = "";

    /**
     * True while both receivers are registered, so register and unregister each take effect once;
     * it is changed only from the main-thread handler callback.
     */
    private boolean isRegister = false;

    /**
     * Must run on a thread with a Looper (threadCheck); an empty packageName falls back to the
     * host app's own package name for mPackageName.
     */
    private AppUpgradeImpl(Context context, String packageName) {
        threadCheck(context);
        mApplicationContext = context.getApplicationContext();
        mReceiver = new DownloadBroadcastReceiver();
        mNetBroadcastReceiver = new NetBroadcastReceiver();
        // Created before the state is restored because the setState calls below post messages to
        // this handler.
        mUIHandler = new Handler(Looper.getMainLooper(), mCallback);
        mPackageName = TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
        mUpgradePrefs = new UpgradePrefs(context, packageName);
        mVersionInfoImpl = new VersionInfoImpl(context, packageName);
        // Restores the saved state and rewrites states tied to work that cannot survive a restart:
        // CHECKING becomes INITIAL; downloading, interrupted and paused become READY_TO_DOWNLOAD;
        // completed or installing are settled by a version comparison.
        int state = mUpgradePrefs.getInt("key_state", State.INITIAL.value());
        mState = State.getState(state);

        switch (mState) {
            case INITIAL:
                break;
            case CHECKING:
                setState(State.INITIAL);
                break;
            case DOWNLOADING:
                setState(State.READY_TO_DOWNLOAD);
                break;
            case DOWNLOAD_INTERRUPT:
                setState(State.READY_TO_DOWNLOAD);
                break;
            case DOWNLOAD_COMPLETE:
                initStateByVersionCompare();
                break;
            case INSTALLING:
                initStateByVersionCompare();
                break;
            case DOWNLOAD_PAUSED:
                setState(State.READY_TO_DOWNLOAD);
                break;
            case READY_TO_DOWNLOAD:
                break;
            default:
                break;
        }
        Log.d(TAG, "init state = " + mState);
        mManagerMap = new HashMap<String, IManager>();
        mManagerMap.put(CheckManager.getKey(), new CheckManager(mApplicationContext,
                mPackageName));
        mManagerMap.put(DownloadManager.getKey(), new DownloadManager(mApplicationContext,
                mPackageName));
        mManagerMap.put(InstallManager.getKey(), new InstallManager(mApplicationContext,
                mPackageName));
        // A non-empty stored install version means an install was attempted earlier;
        // UploadInstallInfo reports whether it succeeded and, on success, clears stored data.
        String installedVersion = mUpgradePrefs.getString("key_install_version_name", "");
        Log.d(TAG, "installedVersion :" + installedVersion);
        if (!TextUtils.isEmpty(installedVersion)) {
            new UploadInstallInfo(context).execute(installedVersion);
        }
    }

    /**
     * Synchronized so only one instance is created; the context and package name of the first call
     * win, and later arguments are ignored.
     */
    protected static synchronized AppUpgradeImpl getInstance(Context context, String packageName) {
        if (sAppUpgradeManager == null) {
            sAppUpgradeManager = new AppUpgradeImpl(context, packageName);
        }
        return sAppUpgradeManager;
    }

    /**
     * Settles a restored DOWNLOAD_COMPLETE or INSTALLING state. A stored version code of 0, or one
     * above the running app's code, keeps the downloaded package pending; an equal or lower code
     * means the update is already installed. For example, running code 5 with stored 6 gives
     * DOWNLOAD_COMPLETE, while stored 5 gives INITIAL.
     */
    private void initStateByVersionCompare() {
        NewVersionPrefs versionPrefs = new NewVersionPrefs(mApplicationContext, mPackageName);
        NewVersion newVersion = versionPrefs.getNewVersion();
        final int currentVersion = CommonUtils.getVersionCode(mApplicationContext);
        Log.d(TAG, "currentVersion = " + currentVersion + ": newVersion = "
                + newVersion.getDisplayVersion());
        int newVersionCode = newVersion.getVersion();
        if (newVersionCode == 0 || currentVersion < newVersionCode) {
            setState(State.DOWNLOAD_COMPLETE);
        } else {
            setState(State.INITIAL);
        }
    }

    /**
     * Returns null for a null request; otherwise the shared CheckManager runs it, and it reports
     * error 2001 through the callback if a check is already running.
     */
    @Override
    public IManager checkAppVersion(CheckManager.Request request) {
        if (request == null) {
            Log.d(TAG, "checkAppVersion request is null!");
            return null;
        }
        Log.d(TAG, "checkAppVersion request = " + request);
        CheckManager checkManager = (CheckManager) mManagerMap.get(CheckManager.getKey());
        checkManager.execute(request);
        return checkManager;
    }

    /**
     * Returns null for a null request; every call hands back the same DownloadManager instance.
     */
    @Override
    public IDownloadManager downloadApk(DownloadManager.Request request) {
        if (request == null) {
            Log.d(TAG, "downloadApk request is null!");
            return null;
        }
        DownloadManager downloadManager =
                (DownloadManager) mManagerMap.get(DownloadManager.getKey());
        downloadManager.execute(request);
        return downloadManager;
    }

    /**
     * Returns null for a null request; otherwise the single InstallManager runs it and is
     * returned.
     */
    @Override
    public IManager installApk(InstallManager.Request request) {
        if (request == null) {
            Log.d(TAG, "installApk request is null!");
            return null;
        }
        InstallManager installManager =
                (InstallManager) mManagerMap.get(InstallManager.getKey());
        installManager.execute(request);
        return installManager;
    }

    /**
     * TODO : do nothing now
     */
    @Override
    public void onKeyUpgrade() {
    }

    @Override
    public IVersionInfo getVersionInfo() {
        return mVersionInfoImpl;
    }

    /**
     * Rejects a null context and any caller on a thread that has no Looper.
     */
    private void threadCheck(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (Looper.myLooper() == null) {
            throw new RuntimeException("must be invoked on a looper thread.");
        }
    }

    /**
     * Restarts the shared DownloadManager; both receivers call this when storage or network comes
     * back during DOWNLOAD_INTERRUPT.
     */
    private void onDownloadResume() {
        DownloadManager downloadManager = (DownloadManager) mManagerMap
                .get(DownloadManager.getKey());
        downloadManager.restart();
    }
    
    /**
     * Updates memory and the persisted copy together under mStateObj. DOWNLOADING requests
     * receiver registration, and every other state except DOWNLOAD_INTERRUPT requests
     * unregistration, so an interrupted download keeps listening for recovery. The registration
     * itself happens later on the main thread through mUIHandler, not inside this call.
     */
    public void setState(State state) {
        synchronized (mStateObj) {
            Log.d(TAG, "setState() mState = " + mState + "  state = " + state);
            mState = state;
            mUpgradePrefs.setInt("key_state", mState.value());
            if (state == State.DOWNLOADING) {
                mUIHandler.sendEmptyMessage(MSG_UI_REGISTER_BROADCASTRECEIVER);
            } else if (state != State.DOWNLOAD_INTERRUPT) {
                mUIHandler.sendEmptyMessage(MSG_UI_UNREGITER_BROADCASTRECEIVER);
            }
        }
    }

    /**
     * Reads back the persisted value as a consistency check: a saved state other than INITIAL that
     * differs from mState throws AppUpgradeRuntimeException, while a saved INITIAL is accepted
     * whatever mState is.
     */
    public State getState() {
        synchronized (mStateObj) {
            int value = mUpgradePrefs.getInt("key_state", State.INITIAL.value());
            State state = State.getState(value);
            if (state != State.INITIAL && state != mState) {
                throw new AppUpgradeRuntimeException("state error!!!");
            }
            return mState;
        }
    }

    /**
     * Runs on the main looper, so receiver registration and isRegister changes stay on one thread;
     * returning false lets the Handler's own handleMessage run as well.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UI_REGISTER_BROADCASTRECEIVER:
                    registerDownloadBroadcastReceiver();
                    break;
                case MSG_UI_UNREGITER_BROADCASTRECEIVER:
                    unRegisterDownloadBroadcastReceiver();
                    break;
            }
            return false;
        }
    };

    /**
     * Registers the connectivity and storage receivers together; the storage filter needs the file
     * data scheme because media broadcasts carry a file URI.
     */
    private void registerDownloadBroadcastReceiver() {
        Log.d(TAG, "registerDownloadBroadcastReceiver " + isRegister);
        if (!isRegister) {
            Log.d(TAG, "registerDownloadBroadcastReceiver");
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mApplicationContext.registerReceiver(mNetBroadcastReceiver, filter);
            IntentFilter storageFilter = new IntentFilter();
            storageFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            storageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            storageFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            storageFilter.addAction(Intent.ACTION_MEDIA_SHARED);
            storageFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            storageFilter.addDataScheme("file");
            mApplicationContext.registerReceiver(mReceiver, storageFilter);
            isRegister = true;
        }
    }

    /**
     * Unregisters only when registered, since unregistering a receiver that is not registered
     * throws.
     */
    private void unRegisterDownloadBroadcastReceiver() {
        if (isRegister) {
            Log.d(TAG, "unRegisterDownloadBroadcastReceiver");
            mApplicationContext.unregisterReceiver(mReceiver);
            mApplicationContext.unregisterReceiver(mNetBroadcastReceiver);
            isRegister = false;
        }
    }

    /**
     * Runs once from the constructor. It compares the running version name with the recorded
     * install version, uploads a log code, and clears stored version data, download state and the
     * downloaded file only when the install matched and the upload succeeded.
     */
    private class UploadInstallInfo extends AsyncTask<String, String, Boolean> {

        private volatile boolean isInstallSuccess = true;
        private NewVersionPrefs versionPrefs;

        private Context mContext;

        public UploadInstallInfo(Context context) {
            mContext = context;
            versionPrefs = new NewVersionPrefs(mContext, mPackageName);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // 13100 goes with isInstallSuccess true; 14100 replaces it when the running version
            // name differs from the recorded one.
            int logCode = 13100;
            String installedVersion = params[0];
            String curVersion = CommonUtils.getVersion(mContext);
            Log.d(TAG, "current version:" + curVersion);
            if (!curVersion.equals(installedVersion)) {
                logCode = 14100;
                isInstallSuccess = false;              
            }  
            NewVersion newVersion = versionPrefs.getNewVersion();
            // A network failure returns false, so nothing is cleared and the recorded install
            // version remains for the next construction to report again.
            try {
              HttpUtils.uploadLog(mContext,logCode,newVersion);
            } catch (AppUpgradeNetException e) {
                Log.d(TAG, "upload failed ");
                return false;               
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.d(TAG, "result:" + result);
            if (result) {
                // The file name is read before mUpgradePrefs.clear() wipes it; a mismatched
                // install keeps all stored data even after a successful upload.
                String fileName = mUpgradePrefs.getString("key_download_local_filename", "");
                if (isInstallSuccess) {
                    CommonUtils.deleteDownloadFile(fileName);
                    versionPrefs.clear();
                    mUpgradePrefs.clear();
                }
            }
 
        }
    }

    /**
     * Moves an active download into DOWNLOAD_INTERRUPT with reason 10002 when storage goes away,
     * and resumes it on MEDIA_MOUNTED when the volume check allows.
     */
    private class DownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ((action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action
                    .equals(Intent.ACTION_MEDIA_EJECT))
                    || action.equals(Intent.ACTION_MEDIA_SHARED)
                    || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                // Only an active download is interrupted, and DOWNLOAD_INTERRUPT keeps the
                // receivers registered so the later mount broadcast can still arrive.
                if (getState() == State.DOWNLOADING) {
                    DownloadManager downloadManager = (DownloadManager) mManagerMap
                            .get(DownloadManager.getKey());
                    downloadManager.setInterruptReason(10002);
                    setState(State.DOWNLOAD_INTERRUPT);
                }
            }

            // Resuming needs both the storage check and the interrupted state, so a mount during
            // any other state does nothing.
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                if (canContinueWhenReceiveMountedBroadcast(mApplicationContext)) {
                    if (getState() == State.DOWNLOAD_INTERRUPT) {
                        onDownloadResume();
                    }
                }
            }
        }
    }

    /**
     * Reacts to connectivity changes: loss during DOWNLOADING interrupts with reason 10001, a
     * return after an interrupt restarts the download, and a change while still connected and
     * downloading calls netChange.
     */
    private class NetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "onReceive==>" + action);
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // State is read once before the network check, so both branches compare against
                // the same value; getState throws if the stored state disagrees with mState.
                State state = getState();
                boolean isNetNotAvailable = !NetworkUtils.isNetworkAvailable(mApplicationContext);
                Log.d(TAG, "network connect change! state = " + state + " isNetNotAvailable = "
                        + isNetNotAvailable);
                if (isNetNotAvailable) {
                    if (state == State.DOWNLOADING) {
                        DownloadManager downloadManager = (DownloadManager) mManagerMap
                                .get(DownloadManager.getKey());
                        downloadManager.setInterruptReason(10001);
                        setState(State.DOWNLOAD_INTERRUPT);
                    }
                } else {
                    if (state == State.DOWNLOAD_INTERRUPT) {
                        onDownloadResume();
                    } else if (state == State.DOWNLOADING) {
                    	DownloadManager downloadManager = (DownloadManager) mManagerMap
                                .get(DownloadManager.getKey());
                    	downloadManager.netChange();
                    }
                }
            }
        }
    }

    /**
     * Returns false when there are at least two volumes and any of them is checking, unmounted or
     * shared; with zero or one volume it returns true without querying states. For example, two
     * volumes with one shared give false.
     */
    private synchronized boolean canContinueWhenReceiveMountedBroadcast(Context context) {
        String STORAGE_CHECKING = "checking";
        String STORAGE_UNMOUNTED = "unmounted";
        String STORAGE_SHARED = "shared";
        final String[] storageVolumesPath = CommonUtils.getStorageVolumesPath(context);
        if (storageVolumesPath.length >= 2) {
            for (String path : storageVolumesPath) {
                final String state = CommonUtils.getStorageVolumeState(context, path);
                if (STORAGE_CHECKING.equals(state) || STORAGE_UNMOUNTED.equals(state)
                        || STORAGE_SHARED.equals(state)) {
                    return false;
                }
            }
        }
        return true;
    }
}
