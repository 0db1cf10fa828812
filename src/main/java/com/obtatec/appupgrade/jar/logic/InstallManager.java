package com.obtatec.appupgrade.jar.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.obtatec.appupgrade.jar.IManager;
import com.obtatec.appupgrade.jar.exception.AppUpgradeRuntimeException;
import com.obtatec.appupgrade.jar.storage.NewVersionPrefs;
import com.obtatec.appupgrade.jar.storage.UpgradePrefs;
import com.obtatec.appupgrade.jar.utils.Log;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Starts the system installer on the downloaded APK. Errors: 4001 nothing downloaded, 4002 file
 * missing, 4003 installer could not be started.
 */
public class InstallManager implements IManager {

    private static final String TAG = "InstallManager";

    private Context mContext;
    private String mPackageName;

    protected InstallManager(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    protected static final String getKey() {
        return InstallManager.class.getSimpleName();
    }

    /**
     * The install is handed to the system at once; there is nothing to cancel.
     */
    @Override
    public void cancel() {
    }

    /**
     * Any other request type, including null, fails with an unchecked exception.
     */
    void execute(IRequest request) {
        if (!(request instanceof Request)) {
            throw new AppUpgradeRuntimeException("error request for install ->" + request);
        }
        Request installRequest = (Request) request;
        InstallCallBack callBack = installRequest.getCallBack();
        AppUpgradeImpl appUpgrade = AppUpgradeImpl.getInstance(mContext, mPackageName);
        State state = appUpgrade.getState();
        // INSTALLING is accepted too, so the installer can be opened again after it was shown
        // once.
        if (state != State.DOWNLOAD_COMPLETE && state != State.INSTALLING) {
            onError(callBack, 4001);
            return;
        }
        UpgradePrefs upgradePrefs = new UpgradePrefs(mContext, mPackageName);
        String path = installRequest.getInstallApkPath();
        // With no path given, the stored download file name is used. If that is empty too, the
        // result is 4002.
        if (TextUtils.isEmpty(path)) {
            path = upgradePrefs.getString("key_download_local_filename", "");
        }
        File apk = new File(path);
        if (TextUtils.isEmpty(path) || !apk.exists()) {
            onError(callBack, 4002);
            return;
        }
        // The state becomes INSTALLING before the installer starts, and it stays so even when
        // starting fails with 4003.
        upgradePrefs.setString("key_install_version_name",
                new NewVersionPrefs(mContext, mPackageName).getNewVersion().getDisplayVersion());
        appUpgrade.setState(State.INSTALLING);

        // Without an authority a file Uri is used. With one, FileProvider throws if the file lies
        // outside that provider's configured paths.
        String authority = installRequest.getFileProviderAuthority();
        Uri uri = TextUtils.isEmpty(authority) ? Uri.fromFile(apk)
                : FileProvider.getUriForFile(mContext, authority, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer; the grant lets the installer
        // read a content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mContext.startActivity(intent);
        } catch (RuntimeException e) {
            Log.e(TAG, "start installer failed " + e);
            onError(callBack, 4003);
            return;
        }
        // true only means the installer was opened, not that the install finished.
        if (callBack != null) {
            callBack.onResult(true);
        }
    }

    /**
     * Errors are dropped when no callback is set or it was collected.
     */
    private void onError(InstallCallBack callBack, int errorCode) {
        if (callBack != null) {
            callBack.onError(errorCode);
        }
    }

    public interface InstallCallBack extends ICallback {
        void onResult(boolean success);
    }

    /**
     * Install options, set by chaining; all of them are optional.
     */
    public static final class Request implements IRequest {
        private boolean isInstallShield;
        private String mFileProviderAuthority;
        private String mInstallApkPath;
        /**
         * Held weakly, like the other requests' callbacks.
         */
        private WeakReference<InstallCallBack> mCallBack;

        public Request setInstallShield(boolean installShield) {
            isInstallShield = installShield;
            return this;
        }

        public String getFileProviderAuthority() {
            return mFileProviderAuthority;
        }

        public Request setFileProviderAuthority(String authority) {
            mFileProviderAuthority = authority;
            return this;
        }

        public String getInstallApkPath() {
            return mInstallApkPath;
        }

        public Request setInstallApkPath(String installApkPath) {
            mInstallApkPath = installApkPath;
            return this;
        }

        /**
         * Null when never set or when the callback was collected.
         */
        public InstallCallBack getCallBack() {
            return mCallBack == null ? null : mCallBack.get();
        }

        public Request setCallBack(InstallCallBack callBack) {
            mCallBack = new WeakReference<InstallCallBack>(callBack);
            return this;
        }
    }
}
