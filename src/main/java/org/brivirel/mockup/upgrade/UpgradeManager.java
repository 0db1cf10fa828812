/*
 * Drives the app's self-upgrade through a singleton. checkUpgrade builds the upgrade library
 * objects on first use and asks the library for a newer version; the check callback stores the
 * version details and, when a network is available, starts a background download. Download
 * callbacks throttle a progress notification, then record the finished file in private preferences
 * and post a completion notification whose tap broadcasts a one-off token back to installReceiver.
 * installApk, reached from that receiver, from HomeKeyReceiver or from callers, hands the file to
 * the library's installer, and a successful install wipes the stored records. The state field and
 * the checking and downloading flags keep checks and downloads from overlapping.
 */
package org.brivirel.mockup.upgrade;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.obtatec.agileapp.R;
import com.obtatec.appupgrade.common.FactoryAppUpgrade;
import com.obtatec.appupgrade.jar.IAppUpgrade;
import com.obtatec.appupgrade.jar.IDownloadManager;
import com.obtatec.appupgrade.jar.IVersionInfo;
import com.obtatec.appupgrade.jar.logic.CheckManager;
import com.obtatec.appupgrade.jar.logic.DownloadManager;
import com.obtatec.appupgrade.jar.logic.InstallManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.UUID;

import org.brivirel.mockup.util.Logger;
import org.brivirel.mockup.util.MiscUtils;
import org.brivirel.mockup.util.NetworkUtils;

/**
 * 升级管理类，管理 Application整个生命周期的升级，包括 App版本更新检测、自动下载、安装等
 */
public class UpgradeManager {

    private final static String TAG = "UpgradeManager";

    public static final String REQUEST_TIME_KEY = "upgrade_request_time";
    private final static String PREFS_NAME = "upgrade_info_prefs";
    private final static String KEY_VERSION = "upgrade_version";
    private final static String KEY_NOTE = "upgrade_note";
    private final static String KEY_SIZE = "upgrade_size";
    private final static String KEY_DOWNLOAD_COMPLETE = "upgrade_download_complete";
    private final static String KEY_INSTALL_APK = "upgrade_install_apk";
    private final static String KEY_VERSION_CODE = "upgrade_version_code";
    private final static String KEY_DOWNLOAD_FILE_PATH = "upgrade_download_file_path";
    private final static String ACTION_DOWNLOAD_COMPLETE =
            "broadcast.com.gionee.change.upgrade.download_complete";
    private final static String EXTRA_INSTALL_TOKEN = "upgrade_install_token";

    /**
     * Equals 86,400,000 ms; the product 24 * 3600 * 1000 is computed in int arithmetic and fits
     * before it is widened to long.
     */
    private final static long ONE_DAY_MILLIS = 24 * 3600 * 1000;

    /**
     * Separate ids let the completion notification outlive the cancelled progress one.
     * PROGRESS_NOTIFY_ID also serves as the pending intent request code in
     * showCompleteNotification.
     */
    private static final int PROGRESS_NOTIFY_ID = 1000;
    private static final int COMPLETE_NOTIFY_ID = 1235;

    /**
     * Details of the newest version, filled from the library by fillUpgradeInfo or from
     * preferences by loadUpgradeInfo. installApk, saveDownloadStatus and both notifications read
     * its version, so it must be set before they run.
     */
    private UpgradeInfo upgradeInfo;
    private Context appContext;
    private boolean installStarted = false;
    /**
     * Gates onVersionFound and onNoVersion; checkAppVersion resets it to false for each check it
     * starts.
     */
    private boolean checkHandled = false;

    private IAppUpgrade appUpgrade;
    private SharedPreferences defaultPrefs;
    private Activity activity;
    /**
     * downloading and checking, together with state, are the guards that checkAppVersion tests.
     * Each is cleared by the matching callback on success or on error.
     */
    private boolean downloading = false;
    private boolean checking = false;
    private IDownloadManager downloadManager;

    private NotificationManager notificationManager;
    /**
     * Counts the progress notifications posted for the current download; showProgressNotification
     * multiplies it by the step size to get the next threshold.
     */
    private int notifyCount = 0;
    /**
     * Random value from registerInstallReceiver, carried by the completion notification's
     * broadcast; installReceiver ignores any broadcast whose token differs.
     */
    private String installToken;

    private UpgradeState state = UpgradeState.INITIAL;

    /**
     * 升级模块的检查回调
     */
    private CheckManager.CheckCallBack checkCallBack =
            new CheckManager.CheckCallBack() {

                // Called by the library when a check finishes. The result handler runs before
                // state becomes CHECK_OVER and checking is cleared, so a download started by
                // onVersionFound already has downloading set, and that still blocks new checks.
                @Override
                public void onResult(boolean haveVersion) {
                    Logger.debug(TAG, "mCheckCallBack haveVersion=" + haveVersion);
                    if (haveVersion) {
                        onVersionFound();
                    } else {
                        onNoVersion();
                    }
                    state = UpgradeState.CHECK_OVER;
                    checking = false;
                }

                @Override
                public void onError(int errorCode) {
                    Logger.debug(TAG, "mCheckCallBack errorCode=" + errorCode);
                    onUpgradeError(errorCode);
                    // Returning to INITIAL and clearing checking lets the next checkUpgrade call
                    // start a fresh check.
                    state = UpgradeState.INITIAL;
                    checking = false;
                }
            };

    private DownloadManager.DownloadCallBack downloadCallBack =
            new DownloadManager.DownloadCallBack() {
                @Override
                public void onDownloading(int totalSize, int currentSize) {
                    Logger.debug(TAG, "onDownloading totalSize=" + totalSize + " currentSize=" +
                            currentSize);
                    // Every progress report passes through the throttle in
                    // showProgressNotification, so most reports post nothing.
                    state = UpgradeState.DOWNLOADING;
                    showProgressNotification(totalSize, currentSize);
                }

                @Override
                public void onEvent(DownloadManager.EventType type) {
                    Logger.debug(TAG, "mDownloadCallBack EventType=" + type);
                    // Other event types are only logged.
                    if (type == DownloadManager.EventType.DOWNLOAD_COMPLETE) {
                        onDownloadComplete();
                        state = UpgradeState.DOWNLOAD_COMPLETED;
                        downloading = false;
                    }
                }

                @Override
                public void onError(int errorCode) {
                    Logger.debug(TAG, "mDownloadCallBack errorCode=" + errorCode);
                    // Clearing downloading and returning to INITIAL let a later checkUpgrade start
                    // over. Only error code 3003 is passed on to onUpgradeError.
                    downloading = false;
                    state = UpgradeState.INITIAL;
                    cancelProgressNotification();
                    if (errorCode == 3003) {
                        onUpgradeError(errorCode);
                    }
                }
            };

    private InstallManager.InstallCallBack installCallBack =
            new InstallManager.InstallCallBack() {

                @Override
                public void onResult(boolean success) {
                    Logger.debug(TAG, "mInstallCallBack onResult=" + success);
                    // Success clears every key of the upgrade preferences file, so
                    // isUpgradeAvailable and isDownloadValid then read their empty defaults.
                    if (success) {
                        SharedPreferences sp =
                                appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.clear();
                        editor.commit();
                    }
                }

                @Override
                public void onError(int errorCode) {
                    // Every install error returns state to INITIAL, which re-enables checks. Only
                    // codes 4002 and 4003 are forwarded to onUpgradeError.
                    state = UpgradeState.INITIAL;
                    if (errorCode == 4002
                            || errorCode == 4003) {
                        onUpgradeError(errorCode);
                    }
                }
            };

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "mInstallBroadcastReceive onReceive");
            // A null installToken or a different token ends here without installing, and the
            // receiver stays registered for the matching broadcast.
            String token = intent.getStringExtra(EXTRA_INSTALL_TOKEN);
            if (installToken == null || !installToken.equals(token)) {
                return;
            }
            installApk();
            // Unregistering after installApk makes each registration serve a single install.
            appContext.unregisterReceiver(installReceiver);
        }
    };

    /**
     * Private, so that SingletonHolder.INSTANCE is the only instance.
     */
    private UpgradeManager() {
    }

    /**
     * Checks the in-memory upgradeInfo first, then the stored version name and code. With a
     * current versionCode of 10, a stored name "2.1" and a stored code of 12, it returns true; an
     * empty stored name gives false whatever the code.
     */
    public boolean isUpgradeAvailable() {
        int currentVersionCode = MiscUtils.AppInfo.getVersionCode(appContext);
        boolean isUpgradeAvailable = false;
        if (upgradeInfo != null) {
            isUpgradeAvailable = upgradeInfo.versionCode > currentVersionCode;
        }
        if (!isUpgradeAvailable) {
            SharedPreferences sp =
                    appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String newNum = sp.getString(KEY_VERSION, "");
            int newVersionCode = sp.getInt(KEY_VERSION_CODE, 0);
            isUpgradeAvailable = !newNum.equals("") && newVersionCode > currentVersionCode;
        }
        return isUpgradeAvailable;
    }

    //手动安装 以及按Home键安装。
    public void installApk() {
        // Needs initUpgrade to have run, because appUpgrade and notificationManager are used here.
        // It also needs upgradeInfo to be set, because saveInstallStatus stores its version name.
        Logger.debug(TAG, "installApk " + activity + " mAppUpgrade=" + appUpgrade);
        saveInstallStatus();
        InstallManager.Request request = new InstallManager.Request();
        request.setInstallShield(true);
        request.setFileProviderAuthority("com.obtatec.agileapp.fileprovider");
        request.setCallBack(installCallBack);

        // With no downloadManager, as when no download has run in this process, the request is
        // sent without an apk path.
        if (downloadManager != null) {
            Logger.debug(TAG, "installApk installPath=" + downloadManager.getDownloadPath());
            request.setInstallApkPath(downloadManager.getDownloadPath());
        }

        appUpgrade.installApk(request);
        // The completion notification is removed whether or not the install then succeeds;
        // installStarted records that an install was requested.
        notificationManager.cancel(COMPLETE_NOTIFY_ID);
        installStarted = true;
    }

    /**
     * Rebuilds upgradeInfo from the stored keys, using empty strings and zeros when nothing was
     * stored. forceMode is not stored, so it stays false.
     */
    private void loadUpgradeInfo() {
        upgradeInfo = new UpgradeInfo();
        SharedPreferences sp = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        upgradeInfo.version = sp.getString(KEY_VERSION, "");
        upgradeInfo.note = sp.getString(KEY_NOTE, "");
        upgradeInfo.currentVersion = MiscUtils.AppInfo.getVersionName(appContext);
        upgradeInfo.fileSize = sp.getLong(KEY_SIZE, 0);
        upgradeInfo.versionCode = sp.getInt(KEY_VERSION_CODE, 0);
    }

    public static UpgradeManager getInstance() {
        // The JVM initializes SingletonHolder once, on the first call, so every caller gets the
        // same instance.
        return SingletonHolder.INSTANCE;
    }

    /**
     * checkAppVersion and the callbacks move through these states: CHECKING when a check starts,
     * CHECK_OVER after a result, DOWNLOADING while the download runs, DOWNLOAD_COMPLETED once it
     * ends, and back to INITIAL on errors.
     */
    public static enum UpgradeState {
        INITIAL,
        CHECKING,
        CHECK_OVER,
        DOWNLOADING,
        DOWNLOAD_COMPLETED
    }

    /**
     * Must be called with the Application before any other method, because every path reads
     * appContext. Any other Context type throws IllegalArgumentException.
     */
    public void setContext(Context context) {
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("Context must be Application!");
        }
        this.appContext = context;
    }

    /**
     * Returns false when a check is already running, a download is running or has completed in
     * this process, or no network is available.
     */
    public boolean checkUpgrade(boolean force) {
        // initUpgrade builds the library objects only on the first call, so repeated checks reuse
        // them.
        initUpgrade();
        return checkAppVersion(force);
    }

    /**
     * Reflects only this process's state; a download finished in an earlier run is tracked in
     * preferences, not here.
     */
    public boolean isDownloadCompleted() {
        return state == UpgradeState.DOWNLOAD_COMPLETED;
    }

    public void startDownload() {
        // downloading is set before the request goes out, so checkAppVersion refuses new checks
        // while the download runs.
        downloading = true;
        DownloadManager.Request request = new DownloadManager.Request();
        request.setLocalDirectory(appContext.getExternalCacheDir().getAbsolutePath());
        request.setCallBack(downloadCallBack);
        // The returned manager is kept for its download path, which saveDownloadStatus and
        // installApk read later.
        downloadManager = appUpgrade.downloadApk(request);
        state = UpgradeState.DOWNLOADING;
        // With notifyCount at 0 the first call always posts. processSize is fileSize / 20, so a
        // 2,000,000-byte file starts at 100,000 bytes, shown as 0.10MB.
        notifyCount = 0;
        showProgressNotification((int) (upgradeInfo.fileSize),
                (int) (upgradeInfo.fileSize) / 20);
    }

    public void destroy() {
        Logger.debug(TAG, "destroy");
    }

    /**
     * 下载完成回调
     */
    private void onDownloadComplete() {
        // Progress is removed first, then the version and file path are stored, then the receiver
        // is registered with a fresh token before the completion notification that carries it is
        // built.
        cancelProgressNotification();
        saveDownloadStatus();
        //install
        registerInstallReceiver();
        showCompleteNotification();
    }

    // 有版本更新的回调
    private void onVersionFound() {
        // Does nothing once checkHandled is true. Otherwise it stores the version details and,
        // when a network is available, starts downloading without asking the user.
        if (!checkHandled) {
            fillUpgradeInfo();
            if (NetworkUtils.isNetworkAvailable(appContext)) { //app在后台静默下载
                startDownload();
            }
        }
    }

    private void onNoNetwork() {
    }

    /**
     * Copies the library's version details into a new upgradeInfo, then syncs preferences. With
     * nothing stored it writes the four keys; a different stored name clears the whole file first,
     * so stored "2.0" against new "2.1" drops the old download and install records; the same name
     * leaves preferences untouched.
     */
    private void fillUpgradeInfo() {
        IVersionInfo versionInfo = appUpgrade.getVersionInfo();
        upgradeInfo = new UpgradeInfo();
        upgradeInfo.version = versionInfo.getNewVersionNum();
        upgradeInfo.note = versionInfo.getReleaseNote();
        upgradeInfo.forceMode = versionInfo.isForceMode();
        upgradeInfo.fileSize = versionInfo.getDownloadFileSize();
        upgradeInfo.currentVersion = MiscUtils.AppInfo.getVersionName(appContext);
        upgradeInfo.versionCode = versionInfo.getNewVersionCode();

        SharedPreferences sp = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String lastVersion = sp.getString(KEY_VERSION, "");
        //第一次升级，没有存储版本信息，重新设置版本信息。
        if (lastVersion.equals("")) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_VERSION, upgradeInfo.version);
            editor.putString(KEY_NOTE, upgradeInfo.note);
            editor.putLong(KEY_SIZE, upgradeInfo.fileSize);
            editor.putInt(KEY_VERSION_CODE, upgradeInfo.versionCode);
            editor.commit();
        } else {
            //最新的升级版本和上次升级版本不符合。清空版本数据，重新保存。
            if (!lastVersion.equals(upgradeInfo.version)) {
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.putString(KEY_VERSION, upgradeInfo.version);
                editor.putString(KEY_NOTE, upgradeInfo.note);
                editor.putLong(KEY_SIZE, upgradeInfo.fileSize);
                editor.putInt(KEY_VERSION_CODE, upgradeInfo.versionCode);
                editor.commit();
            }
        }
        Logger.debug(TAG, "fillUpgradeInfo " + upgradeInfo);
    }

    // 没有版本更新的回调
    private void onNoVersion() {
        if (!checkHandled) {
        }
    }

    private void onUpgradeError(int errorCode) {
    }

    /**
     * A finished download is valid only when a file path is stored, the downloaded name is
     * non-empty and equals the newest stored name, the running versionCode is below the stored
     * one, and the file still exists. For example, "2.1" stored under both keys, stored code 12
     * against running code 10, and the file present give true.
     */
    private boolean isDownloadValid() {
        boolean valid = false;
        SharedPreferences sp = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String newDownloadVer = sp.getString(KEY_DOWNLOAD_COMPLETE, "");
        String newVer = sp.getString(KEY_VERSION, "");
        int newVersionCode = sp.getInt(KEY_VERSION_CODE, 0);

        String downloadFilePath = sp.getString(KEY_DOWNLOAD_FILE_PATH, null);
        if (downloadFilePath != null) {
            int currentVersionCode = MiscUtils.AppInfo.getVersionCode(appContext);
            if (!newDownloadVer.equals("") && newDownloadVer.equals(newVer) &&
                    currentVersionCode < newVersionCode) {
                Logger.debug(TAG, "checkDownloadStatus downloadFilePath " + downloadFilePath);
                File file = new File(downloadFilePath);
                if (file.exists()) {
                    valid = true;
                }
            } else {
                String newInstallVer = sp.getString(KEY_INSTALL_APK, "");
                if (!newInstallVer.equals("")) {
                    if (!MiscUtils.AppInfo.getVersionName(appContext).equals
                            (newInstallVer)) {
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Requires downloadManager from startDownload and a set upgradeInfo; the stored name and path
     * are what isDownloadValid compares.
     */
    private void saveDownloadStatus() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_DOWNLOAD_COMPLETE, upgradeInfo.version);
        editor.putString(KEY_DOWNLOAD_FILE_PATH, downloadManager.getDownloadPath());
        editor.commit();
    }

    /**
     * Stores the name of the version whose install was just requested under KEY_INSTALL_APK, which
     * isDownloadValid reads when the download records do not match.
     */
    private void saveInstallStatus() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_INSTALL_APK, upgradeInfo.version);
        editor.commit();
    }

    private void registerInstallReceiver() {
        // A new UUID is made on each completed download, so only the notification built right
        // after this call carries a token that installReceiver accepts.
        installToken = UUID.randomUUID().toString();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DOWNLOAD_COMPLETE);
        // Android 14 refuses a receiver of an app's own action without an export flag; the
        // completion notification's intent comes from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(installReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(installReceiver, filter);
        }
    }

    private void showProgressNotification(int totalSize, int processSize) {
        // Posts only once processSize reaches totalSize / 20 times notifyCount, so about every 5%.
        // For example, totalSize 2,000,000 gives thresholds of 0, 100,000, 200,000 and so on, at
        // most 21 posts. A totalSize below 20 makes the step 0, and every call posts.
        if (processSize < (totalSize / 20) * notifyCount) {
            return;
        }
        Logger.debug(TAG, "showNotification mNotifyCount=" + notifyCount);
        notifyCount++;
        String tickerText = appContext.getString(R.string.upgrade_notification_ticker);
        String contentTitle = appContext.getString(R.string.upgrade_notification_content);
        contentTitle = String.format(contentTitle, upgradeInfo.version);
        DecimalFormat format = new DecimalFormat("0.00");
        // Converts bytes to megabytes with two decimals: 5,242,880 bytes shows as 5.00MB.
        String totalMbSize = format.format((float) totalSize / 1024 / 1024);
        String processMbSize = format.format((float) processSize / 1024 / 1024);
        String contentText = processMbSize + "MB" + "/" + totalMbSize + "MB";

        // Ongoing and not auto-cancelled, so it stays until cancelProgressNotification removes it.
        Notification.Builder builder = new Notification.Builder(appContext);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker(tickerText);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setProgress(totalSize, processSize, false);
        notificationManager.notify(PROGRESS_NOTIFY_ID, builder.build());
    }

    private void showCompleteNotification() {
        String contentTitle = appContext.getString(R.string.upgrade_notification_content);
        contentTitle = String.format(contentTitle, upgradeInfo.version);
        String contentText = appContext.getString(R.string.upgrade_download_complete);

        // The explicit package limits delivery to this app, and the token lets installReceiver
        // match this notification.
        Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
        intent.setPackage(appContext.getPackageName());
        intent.putExtra(EXTRA_INSTALL_TOKEN, installToken);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code, so the latest token wins; FLAG_ONE_SHOT allows it to fire once;
        // FLAG_IMMUTABLE, which Android 12 and later require (or FLAG_MUTABLE), as nothing fills
        // it in.
        PendingIntent pi = PendingIntent.getBroadcast(appContext,
                PROGRESS_NOTIFY_ID, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(appContext);
        // Auto-cancel removes it on tap; installApk also cancels it by COMPLETE_NOTIFY_ID.
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker(contentTitle);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setContentIntent(pi);
        notificationManager.notify(COMPLETE_NOTIFY_ID, builder.build());
    }

    private void cancelProgressNotification() {
        notificationManager.cancel(PROGRESS_NOTIFY_ID);
        // Resetting notifyCount restarts the throttle for the next download.
        notifyCount = 0;
    }

    private void initUpgrade() {
        Logger.debug(TAG, "init IGnAppUpgrade1 " + appUpgrade);
        // appUpgrade doubles as the marker that initialization ran; notificationManager and
        // defaultPrefs are set in the same step.
        if (appUpgrade == null) {
            appUpgrade = FactoryAppUpgrade.getAppUpgrade(appContext, appContext.getPackageName());
            notificationManager =
                    (NotificationManager) appContext
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        }
        Logger.debug(TAG, "init IGnAppUpgrade2 " + appUpgrade);

    }

    /**
     * 检查APP的版本信息。
     */
    private boolean checkAppVersion(boolean ignore) {
        // Returns true only when a check request was actually sent; the result arrives later
        // through checkCallBack.
        boolean started = false;
        // A check already in flight blocks another until a callback resets checking; a running or
        // completed download blocks it too, so it is neither fetched again nor its state lost.
        if (!checking && !downloading && !isDownloadCompleted()) {
            if (!NetworkUtils.isNetworkAvailable(appContext, false)) {
                Logger.debug(TAG, "NoAvailableNetwork");
                onNoNetwork();
            } else {
                Logger.debug(TAG, "checkApkVersion");
                // checkHandled is cleared so that the coming result is acted on.
                checkHandled = false;
                checking = true;
                state = UpgradeState.CHECKING;
                CheckManager.Request checkRequest = new CheckManager.Request();
                checkRequest.setIncUpgrade(false).setIgnore(true)
                        .setCallBack(checkCallBack);
                appUpgrade.checkAppVersion(checkRequest);
                //记录最后一次有效的检查时刻
                defaultPrefs.edit().putLong(REQUEST_TIME_KEY, System.currentTimeMillis()).commit();
                started = true;
            }
        }
        return started;
    }

    private static class SingletonHolder {
        private static UpgradeManager INSTANCE = new UpgradeManager();
    }

    /**
     * Plain holder filled by fillUpgradeInfo or loadUpgradeInfo; toString, used in logs, omits
     * currentVersion.
     */
    public static class UpgradeInfo {
        //新版本的versionCode
        int versionCode;
        //新版本的大小
        long fileSize;
        //新版本的升级日志
        String note;
        //新版本的versionName
        String version;
        //当前Apk的versionName
        String currentVersion;
        //是否是强制升级模式
        boolean forceMode;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("mUpgradeVersionCode ").append(versionCode)
                    .append(" ")
                    .append("UpgradeFileSize ").append(fileSize)
                    .append(" ")
                    .append("UpgradeNote ").append(note)
                    .append(" ")
                    .append("UpgradeVersion ").append(version)
                    .append(" ")
                    .append("IsForceMode ").append(forceMode);
            return builder.toString();
        }
    }
}
