/*
 * Coordinates the statistics SDK through one instance made by init or getInstance. The constructor
 * builds the trackers, starts a worker HandlerThread and posts InitTask to it, which loads the app
 * id, channel, session interval, crash handler and upload listener. Page, activity and exit calls
 * run at once in sync mode or are posted as tasks to the main handler, and records are written by
 * tasks on the worker handler. Uploads run only when canUpload passes, batch after batch on
 * uploadExecutor. They start from uploadIfNeeded or from a delayed timeout message.
 */
package com.zaltavia.statistics.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltavia.statistics.ZaltaViaAgent;
import com.zaltavia.statistics.task.EventDispatchTask;
import com.zaltavia.statistics.task.ErrorReportTask;
import com.zaltavia.statistics.task.EventTask;
import com.zaltavia.statistics.task.UploadCheckTask;
import com.zaltavia.statistics.task.UploadBatch;
import com.zaltavia.statistics.upload.UploadTaskAllocator;
import com.zaltavia.statistics.callback.RecordCountCallback;
import com.zaltavia.statistics.crash.CrashReporter;
import com.zaltavia.statistics.crash.SessionException;
import com.zaltavia.statistics.crash.StatisticsException;
import com.zaltavia.statistics.datamanager.DataManager;
import com.zaltavia.statistics.event.KeyedPageEvent;
import com.zaltavia.statistics.event.KeyedSessionEvent;
import com.zaltavia.statistics.event.PersistentEvent;
import com.zaltavia.statistics.event.TimedEvent;
import com.zaltavia.statistics.event.TransientEvent;
import com.zaltavia.statistics.projecttype.EnumProjectId;
import com.zaltavia.statistics.projecttype.ProjectManager;
import com.zaltavia.statistics.session.EventBuilder;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.DeviceInfo;
import com.zaltavia.statistics.util.InternalUtils;
import com.zaltavia.statistics.util.NetworkUtils2;
import com.zaltavia.statistics.util.PackageInfoUtils;
import com.zaltavia.statistics.util.SdkLogger;
import com.zaltavia.statistics.util.ThreadPools;

import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class ZaltaViaManager {
    /**
     * Message code for the delayed upload.
     */
    private static final int UPLOAD_WHEN_EVENT_TIMEOUT = 599;
    private static final String LOG_TAG = "ZaltaViaManager";
    /**
     * Set under init's class lock and read without locking by getInstance and requireInstance;
     * volatile makes the fully built instance visible to those unlocked reads.
     */
    private static volatile ZaltaViaManager instance;
    /**
     * Application context, set by the constructor and handed by getContext to every task and
     * helper; it is null before the first instance is built.
     */
    private static Context appContext;
    private static boolean locationStarted;
    /**
     * Main-looper handler: the non-sync page, activity and exit calls post their tasks here, and
     * dispatchEvent schedules its delayed UploadCheckTask here.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Enable switch, false until setEnabled(true); on vendor devices it decides whether uploads
     * need the improvement check.
     */
    private static AtomicBoolean enabled = new AtomicBoolean(false);
    private static String channelId = "";
    private static String appId = "";
    /**
     * Starts at 1 and changes only in setProjectId.
     */
    private static int projectType = 1;
    private static String appVersion = "";
    private static EnumProjectId projectId;
    protected Set<String> declaredActivities;
    /**
     * Runs workHandler, so init, event writes, error reports, location start and upload timeouts
     * all execute one after another on this thread.
     */
    private HandlerThread workerThread = new HandlerThread("ZaltaViaMainHandlerThread");
    private UploadTimeoutHandler workHandler;
    /**
     * Starts from the ProjectManager default. InitTask's initSessionInterval replaces it with the
     * stored value, and setSessionIntervalTime updates both the memory and the stored copy.
     */
    private AtomicLong sessionInterval = new AtomicLong(ProjectManager.getInstance().getSessionIntervalTime());
    /**
     * True until loadFirstInit reads the stored marker on the worker thread, or until
     * markInitialized clears it.
     */
    private volatile boolean firstInit = true;
    private ThreadPoolExecutor uploadExecutor = ThreadPools.newSingleThreadPool(60);
    /**
     * Set true by dispatchRealtimeEvent and false by dispatchEvent; read through
     * isUploadInProgress.
     */
    private volatile boolean uploadInProgress = false;
    private PageTracker pageTracker;
    private SessionObserver sessionTracker;
    private ActivityObserver activityTracker;
    /**
     * Stays null unless initImprovementChecker runs on a vendor device while enabled; a null
     * checker makes isImprovementAllowed return false.
     */
    private volatile ImprovementSourceSelector improvementChecker;
    /**
     * Registered for legacy app_event counts by registerUploadTimeoutListener during InitTask.
     */
    private RecordCountCallback uploadTimeoutListener = new UploadTimeoutListener(this);
    private UploadTaskAllocator uploadQueueManager;

    /**
     * Order matters: startWorkerThread must create workHandler before postInitTask posts to it.
     * InitTask runs asynchronously, so it may still be pending when uploadQueueManager is built
     * and when the constructor returns.
     */
    private ZaltaViaManager(Context context) {
        appContext = context.getApplicationContext();
        if (!InternalUtils.isEnabled()) {
            SdkLogger.logDebug(LOG_TAG, "disable watch activity ");
        }

        initTrackers();
        startWorkerThread();
        postInitTask();
        uploadQueueManager = new UploadTaskAllocator(context);
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    /**
     * An instance must already exist, because enabling calls initImprovementChecker on it.
     * Disabling leaves any existing checker in place, and canUpload then skips the improvement
     * test because isEnabled is false.
     */
    public static void setEnabled(boolean enabled) {
    	ZaltaViaManager.enabled.set(enabled);
        if (enabled) {
            ZaltaViaManager.instance.initImprovementChecker();
        }
    }

    /**
     * activityTracker is created only when internal tracking is on and the manifest declares at
     * least one activity. API 14 (ICE_CREAM_SANDWICH) and later get the application-level
     * observer, and older releases get the legacy one. Otherwise activityTracker stays null and
     * declaredActivities may too, so callers test hasDeclaredActivities first.
     */
    public void initTrackers() {
        sessionTracker = new SessionObserver(ZaltaViaManager.getContext());
        pageTracker = new PageTracker(ZaltaViaManager.getContext());
        if (InternalUtils.isEnabled()) {
            declaredActivities = PackageInfoUtils.getActivityNames(ZaltaViaManager.getContext());
            if (declaredActivities.size() == 0) {
                SdkLogger.logInfo("ZaltaViaAgent", "no activity declare in mainfest");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                activityTracker = new ApplicationActivityObserver(ZaltaViaManager.getContext());
            } else {
                activityTracker = new LegacyActivityObserver(ZaltaViaManager.getContext());
            }
        }
    }

    private void postInitTask() {
        workHandler.post(new InitTask(ZaltaViaManager.getContext()));
    }

    /**
     * Swaps in a new AtomicLong holding the stored interval; with nothing stored, the
     * ProjectManager default is used.
     */
    private void initSessionInterval() {
        UploadPreferences prefs = UploadPreferences.getInstance(ZaltaViaManager.getContext());
        sessionInterval = new AtomicLong(prefs.getSessionIntervalTime());
    }

    /**
     * Both conditions are needed. It is called from InitTask and from setEnabled(true), so a
     * device enabled later still gets a checker, and each call builds a new selector.
     */
    public void initImprovementChecker() {
        if (DeviceInfo.isVendorDevice && this.isEnabled()) {
            improvementChecker = new ImprovementSourceSelector(ZaltaViaManager.getContext());
        }
    }

    /**
     * getLooper returns a usable looper only once the thread is running, so start must come first.
     */
    private void startWorkerThread() {
        workerThread.start();
        workHandler = new UploadTimeoutHandler(workerThread.getLooper());
    }

    /**
     * Synchronized on the class so that concurrent first calls build only one instance; later
     * calls return at once and ignore their context.
     */
    public static synchronized void init(Context context) {
        if (ZaltaViaManager.instance != null)
            return;
        ZaltaViaManager.instance = new ZaltaViaManager(context);
    }

    /**
     * Acts only when internal tracking is off or the page is not a declared activity. Sync mode
     * dispatches a realtime TransientEvent at once; otherwise SessionStartTask is posted to the
     * main handler. The isEnabled test runs first, so declaredActivities is never read while
     * internal tracking is off.
     */
    public void onPageStart(String pageName) {
        if (!InternalUtils.isEnabled() || !declaredActivities.contains(pageName)) {
            if (CommonUtils.isSyncMode()) {
                this.dispatchRealtimeEvent(new TransientEvent(System.currentTimeMillis(), System.nanoTime(), false));
            } else {
                this.postSessionStart();
            }
        }
    }

    public void postSessionStart() {
        mainHandler.post(new SessionStartTask(this));
    }

    /**
     * Same filter as onPageStart. Sync mode sends a PersistentEvent through dispatchEvent, which
     * also schedules an upload check.
     */
    public void onPageEnd(String pageName) {
        if (!InternalUtils.isEnabled() || !declaredActivities.contains(pageName)) {
            if (CommonUtils.isSyncMode()) {
                this.dispatchEvent(new PersistentEvent(System.currentTimeMillis(), System.nanoTime(), false));
            } else {
                this.postPageEndTask();
            }
        }
    }

    private void postPageEndTask() {
        mainHandler.post(new SessionPauseTask(this));
    }

    protected void dispatchEvent(TimedEvent event) {
        // A non-realtime event clears the in-progress flag and schedules an UploadCheckTask one second
        // later.
        uploadInProgress = false;
        mainHandler.postDelayed(new UploadCheckTask(this), 1000);
        EventDispatchTask task = new EventDispatchTask(ZaltaViaManager.getContext(), event);
        workHandler.post(task);
    }

    protected void dispatchRealtimeEvent(TimedEvent event) {
        // Realtime events set the flag and schedule no UploadCheckTask.
        uploadInProgress = true;
        EventDispatchTask task = new EventDispatchTask(ZaltaViaManager.getContext(), event);
        workHandler.post(task);
    }

    /**
     * Leaves uploadInProgress untouched and schedules no upload check; activity start and end
     * events go this way.
     */
    protected void dispatchSilentEvent(TimedEvent event) {
        EventDispatchTask task = new EventDispatchTask(ZaltaViaManager.getContext(), event);
        workHandler.post(task);
    }

    /**
     * Sync mode records on the calling thread; otherwise ActivityStartTask is posted to the main
     * handler.
     */
    public void onActivityStart(Activity activity, String activityName) {
        if (CommonUtils.isSyncMode()) {
            this.recordActivityStart(activity, activityName);
        } else {
            this.postActivityStart(activity, activityName);
        }
    }

    /**
     * Passes a null activity, so without declared activities the event gets no value from an
     * activity class name.
     */
    public void onPageResume(String pageName) {
        onActivityStart(null, pageName);
    }

    /**
     * Stores the page name on pageTracker. The event value comes from the activity tracker's
     * current name when declared activities exist, and otherwise from the activity's local class
     * name. With neither source, the value is left unset.
     */
    public void recordActivityStart(Activity activity, String activityName) {
        pageTracker.setPageName(activityName);
        KeyedPageEvent event = new KeyedPageEvent(activityName);
        if (this.hasDeclaredActivities()) {
            event.setValue(activityTracker.getCurrentActivityName());
        } else if (activity != null) {
            event.setValue(activity.getLocalClassName());
        }
        this.dispatchSilentEvent(event);
    }

    private void postActivityStart(Activity activity, String activityName) {
        mainHandler.post(new ActivityStartTask(this, activity, activityName));
    }

    public void onActivityEnd(Activity activity, String activityName) {
        if (CommonUtils.isSyncMode()) {
            this.recordActivityEnd(activity, activityName);
        } else {
            this.postActivityEnd(activity, activityName);
        }
    }

    public void onPageExit(String pageName) {
        onActivityEnd(null, pageName);
    }

    private void postActivityEnd(Activity activity, String activityName) {
        mainHandler.post(new ActivityStopTask(this, activity, activityName));
    }

    /**
     * Clears pageTracker's page name before dispatching, and otherwise follows recordActivityStart
     * with a KeyedSessionEvent.
     */
    public void recordActivityEnd(Activity activity, String activityName) {
        pageTracker.setPageName(null);
        KeyedSessionEvent event = new KeyedSessionEvent(activityName);
        if (this.hasDeclaredActivities()) {
            event.setValue(activityTracker.getCurrentActivityName());
        } else if (activity != null) {
            event.setValue(activity.getLocalClassName());
        }
        this.dispatchSilentEvent(event);
    }

    /**
     * Non-realtime path; recordEvent is the same except that it marks the event realtime.
     */
    public void onEvent(String eventId, String eventLabel, Map<String, Object> params) {
        recordEventInternal(eventId, eventLabel, params, false);
    }

    public void recordEvent(String eventId, String eventLabel, Map<String, Object> params) {
        recordEventInternal(eventId, eventLabel, params, true);
    }

    private void recordEventInternal(String eventId, String eventLabel, Map<String, Object> params, boolean isRealtime) {
        // The monotonic time is taken before building the event and travels with the task
        // alongside the wall-clock timestamp.
        long nanoTime = System.nanoTime();
        EventBuilder builder = new EventBuilder();
        builder.setEventId(eventId);
        builder.setEventLabel(eventLabel);
        builder.setParams(params);
        builder.setTimestamp(System.currentTimeMillis());
        builder.setRealtime(isRealtime);
        EventTask eventTask = new EventTask(ZaltaViaManager.getContext(), builder, nanoTime);
        workHandler.post(eventTask);
    }

    public void recordException(Throwable exception) {
        // Captured on the caller's thread, so the report keeps the moment of the call rather than
        // the moment the worker runs.
        long curTime = System.currentTimeMillis();
        ErrorReportTask task = new ErrorReportTask(ZaltaViaManager.getContext(), exception, curTime);
        workHandler.post(task);
    }

    /**
     * Checks without a lock first, then through init's synchronized check, so no lock is taken
     * once the instance exists.
     */
    public static ZaltaViaManager getInstance(Context context) {
        if (instance == null) {
            init(context);
        }
        return instance;
    }

    /**
     * For callers that must not create the manager; it throws SessionException until init has run.
     */
    public static ZaltaViaManager requireInstance() throws SessionException {
        if (instance == null) {
            throw new SessionException("manager not init");
        }
        return instance;
    }

    /**
     * Network gates come first: no network, Wi-Fi with Wi-Fi upload off, or mobile data with data
     * upload off each give false. Past those, non-vendor devices always pass. Vendor devices pass
     * when the manager is disabled, or when the improvement checker reports support. Example: a
     * vendor device on allowed Wi-Fi, enabled, with a null checker, gives false.
     */
    public boolean canUpload() {
        boolean result = false;
        final String methodName = "";
        if (NetworkUtils2.isNetworkUnavailable(ZaltaViaManager.getContext())) {
            SdkLogger.logDebug("ZaltaViaAgent", "network isn't valid!");
        } else if (NetworkUtils2.isWifiNetwork(ZaltaViaManager.getContext()) && !ZaltaViaAgent.isUploadEnabledWhenWifi()) {
            SdkLogger.logDebug(LOG_TAG, SdkLogger.buildCallerLabel(methodName) + "is wifi network, and switch is off");
        } else if (NetworkUtils2.isMobileNetwork(ZaltaViaManager.getContext()) && !ZaltaViaAgent.isUploadEnabledWhenDataConnection()) {
            SdkLogger.logDebug(LOG_TAG, SdkLogger.buildCallerLabel(methodName) + "is mobile network, and switch is off");
        } else {
            if (!DeviceInfo.isVendorDevice) {
                result = true;
            } else {
                if (!this.isEnabled()) {
                    result = true;
                } else {
                    if (this.isImprovementAllowed()) {
                        result = true;
                    } else {
                        SdkLogger.logInfo(LOG_TAG, "user improvement disabled, can not upload");
                    }
                }
            }
        }
        return result;
    }

    private boolean isImprovementAllowed() {
        return improvementChecker == null ? false : improvementChecker.isSupported();
    }

    /**
     * Takes the batches the allocator hands out now and starts uploading them in order.
     */
    public void uploadQueuedEvents() {
        Queue<UploadBatch> tasks = uploadQueueManager.allocateUploadTasks();
        uploadNext(tasks);
    }

    /**
     * Polls one batch and submits it to uploadExecutor with an UploadCallback that holds the rest
     * of the queue. When the queue is empty, including when it was empty from the start, the
     * allocator's checkRemaining is called instead.
     */
    void uploadNext(Queue<UploadBatch> tasks) {
        UploadBatch batch = tasks.poll();
        if (batch != null) {
            batch.setResultListener(new UploadCallback(this,batch, tasks));
            uploadExecutor.submit(batch);
        } else {
            SdkLogger.logDebugForced("上传任务处理完毕");
            uploadQueueManager.checkRemaining();
        }
    }

    /**
     * Removes every pending timeout message of this code from the worker queue;
     * UploadTimeoutListener calls this before it may arm a new one.
     */
    final void cancelUploadTimeout() {
        workHandler.removeMessages(UPLOAD_WHEN_EVENT_TIMEOUT);
    }

    /**
     * Queues one timeout message, delayed by the ProjectManager wait time; when it fires,
     * UploadTimeoutHandler checks canUpload again before uploading.
     */
    public void scheduleUploadTimeout() {
        workHandler.sendEmptyMessageDelayed(UPLOAD_WHEN_EVENT_TIMEOUT, ProjectManager.getInstance().getEventUploadWaitedTime());
    }

    /**
     * Updates the in-memory value and stores it, so initSessionInterval reads it back on a later
     * start.
     */
    public void setSessionIntervalTime(long sessionInterval) {
        this.sessionInterval.set(sessionInterval);
        UploadPreferences.getInstance(ZaltaViaManager.getContext()).setSessionIntervalTime(sessionInterval);
    }

    public long getSessionInterval() {
        return this.sessionInterval.get();
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * Null or empty input is ignored and the previous value kept; initAppId fills an empty id from
     * the package info.
     */
    public static void setAppId(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            ZaltaViaManager.appId = appId;
        }
    }

    public static String getChannelId() {
        return channelId;
    }

    /**
     * Null or empty input is ignored; initChannelId falls back to the package value only while the
     * channel is still empty.
     */
    public static void setChannelId(String channelId) {
        if (!TextUtils.isEmpty(channelId)) {
            ZaltaViaManager.channelId = channelId;
        }
    }

    public static int getProjectTypeId() {
        return projectType;
    }

    /**
     * Overseas devices get type 5 whatever the id. Otherwise COMMON maps to 1, OUT_GOING to 2,
     * GAME to 3 and LAUNCHER to 4. Any other id, including null, keeps the previous type, which
     * starts as 1. The id itself is stored in every case.
     */
    public static void setProjectId(EnumProjectId projectId) {
        ZaltaViaManager.projectId = projectId;
        if (DeviceInfo.isOversea) {
            projectType = 5;
        } else if (projectId == EnumProjectId.COMMON) {
            projectType = 1;
        } else if (projectId == EnumProjectId.GAME) {
            projectType = 3;
        } else if (projectId == EnumProjectId.LAUNCHER) {
            projectType = 4;
        } else if (projectId == EnumProjectId.OUT_GOING) {
            projectType = 2;
        }

    }

    public static EnumProjectId getProjectId() {
        return projectId;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getSdkVersion() {
        return "3.0.1.g";
    }

    /**
     * A channel set through setChannelId wins over the package value. Either way the result passes
     * through sanitize, so the stored value can differ from the one that was set.
     */
    private static void initChannelId(Context context) {
        if (TextUtils.isEmpty(ZaltaViaManager.channelId)) {
            ZaltaViaManager.channelId = PackageInfoUtils.getChannelId(context);
        }
        ZaltaViaManager.channelId = CommonUtils.sanitize(ZaltaViaManager.channelId);
        SdkLogger.logInfo(LOG_TAG, "ChannelID = " + ZaltaViaManager.channelId);
    }

    /**
     * Throws when neither setAppId nor the package supplied an id, and InitTask then skips every
     * later step.
     */
    private static void initAppId(Context context) throws StatisticsException {
        if (TextUtils.isEmpty(ZaltaViaManager.appId)) {
            ZaltaViaManager.appId = PackageInfoUtils.getAppId(context);
        }

        if (TextUtils.isEmpty(ZaltaViaManager.appId)) {
            throw new StatisticsException("appid is null");
        }
    }

    private static void initExceptionHandler(Context context) {
        // Replaces the process-wide default handler for all threads with the crash reporter.
        Thread.setDefaultUncaughtExceptionHandler(CrashReporter.getInstance(context));
    }

    private static void initAppVersion(Context context) {
        appVersion = PackageInfoUtils.getAppVersionName(context);
        appVersion = CommonUtils.sanitize(appVersion);
    }

    private static void initSdkUtils(Context context) {
        CommonUtils.initUtils(context);
    }

    public void applyDeviceSettings(Context context) {
        CommonUtils.applyDeviceSettings(context);
    }

    public void applyNetworkSettings(Context context) {
        CommonUtils.applyNetworkSettings(context);
    }

    private void registerUploadTimeoutListener() {
    	// Listens to LEGACY_APP_EVENT counts, so that added records can arm the delayed upload.
    	DataManager.getInstance(ZaltaViaManager.getContext()).setCountListener(TrackEventTypes.EventType.LEGACY_APP_EVENT, uploadTimeoutListener);
    }

    public void startLocationTracking() {
        // Guarded by a static flag so the start task is posted only once per process. The flag is
        // not synchronized.
        if (!locationStarted) {
            locationStarted = true;
            SdkLogger.logDebugForced("startLocation");
            workHandler.post(new LocationStartTask(this));
        }
    }

    public void setCrashReporting(boolean enabled) {
        CrashReporter.setEnabled(enabled);
    }

    /**
     * Sync mode finishes at once; otherwise AppExitTask is posted to the main handler.
     */
    public void trackAppExit() {
        if (CommonUtils.isSyncMode()) {
            this.trackAppExitNow();
        } else {
            this.postAppExitTask();
        }
    }

    /**
     * Without declared activities, the page ends with a null name and a PersistentEvent is
     * dispatched, which also schedules an upload check. With declared activities, the page ends
     * under the activity tracker's current name and any pending pause is flushed.
     */
    public void trackAppExitNow() {
        if (!this.hasDeclaredActivities()) {
            pageTracker.onPageEnd(null);
            this.dispatchEvent(new PersistentEvent(System.currentTimeMillis(), System.nanoTime(), false));
        } else {
            pageTracker.onPageEnd(this.activityTracker.getCurrentActivityName());
            activityTracker.flushPendingPause();
        }
    }

    /**
     * Uploads right away, without waiting for the timeout, when canUpload passes.
     */
    public void uploadIfNeeded() {
        if (canUpload()) {
            uploadQueuedEvents();
        }
    }

    /**
     * Short-circuits on InternalUtils, so declaredActivities is read only when initTrackers may
     * have set it.
     */
    public boolean hasDeclaredActivities() {
        return InternalUtils.isEnabled() && declaredActivities.size() != 0;
    }

    private void postAppExitTask() {
        mainHandler.post(new AppExitTask(this));
    }

    /**
     * Runs on the worker thread from InitTask; firstInit stays true while the marker key is
     * absent.
     */
    private void loadFirstInit() {
        firstInit = UploadPreferences.getInstance(ZaltaViaManager.getContext()).isFirstInit();
    }

    public Handler getWorkHandler() {
        return workHandler;
    }

    /**
     * Clears the flag in memory and writes the marker key, so later processes also see isFirstInit
     * as false.
     */
    public void markInitialized() {
        firstInit = false;
        UploadPreferences.getInstance(ZaltaViaManager.getContext()).markNotFirstInit();
    }

    public String getCurrentSessionName() {
        // Null when no session tracker exists.
        return sessionTracker != null ?sessionTracker.getSessionId() : null;
    }

    public String getCurrentActivityName() {
        return pageTracker.getPageName();
    }

    public SessionObserver getSessionTracker() {
        return sessionTracker;
    }

    public ActivityObserver getActivityTracker() {
        return activityTracker;
    }

    public boolean isUploadInProgress() {
        return uploadInProgress;
    }

    public PageTracker getPageTracker() {
        return pageTracker;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Handler bound to the worker looper; as an inner class it holds a reference to the manager.
     */
    @SuppressLint("HandlerLeak")
    private class UploadTimeoutHandler extends Handler {
        public UploadTimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Handles only the upload timeout and checks canUpload again when it fires, because
            // the network or user setting may have changed since it was armed. Other codes are
            // ignored. Exceptions are logged and swallowed, so the worker thread keeps running.
            try {
                switch (msg.what) {
                case UPLOAD_WHEN_EVENT_TIMEOUT:
                    if (ZaltaViaManager.this.canUpload()) {
                        SdkLogger.logDebug(LOG_TAG, "handle message UPLOAD_WHEN_EVENT_TIMEOUT ");
                        ZaltaViaManager.this.uploadQueuedEvents();
                    }
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                SdkLogger.logErrorTrace(e);
            }

        }
    }

    /**
     * Runs once on the worker thread, posted by the constructor, with its steps in a fixed order.
     * initAppId comes first, and a missing app id throws StatisticsException, which skips every
     * later step. Any other exception also stops the sequence at the step that threw. Both kinds
     * are only logged.
     */
    private class InitTask implements Runnable {
        private Context context;

        public InitTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                ZaltaViaManager.initAppId(context);

                ZaltaViaManager.initChannelId(context);

                ZaltaViaManager.this.initImprovementChecker();

                ZaltaViaManager.initExceptionHandler(context);

                ZaltaViaManager.this.initSessionInterval();

                ZaltaViaManager.initSdkUtils(context);

                ZaltaViaManager.this.applyNetworkSettings(context);

                ZaltaViaManager.this.applyDeviceSettings(context);

                ZaltaViaManager.initAppVersion(context);

                // Registered near the end, so records added before this point do not reach the
                // listener and arm no timeout.
                ZaltaViaManager.this.registerUploadTimeoutListener();

                ZaltaViaManager.this.loadFirstInit();

                SdkLogger.logInfo(LOG_TAG, "init completed, APP ID is " + ZaltaViaManager.appId + " current version = " + ZaltaViaManager.getSdkVersion());
            } catch (StatisticsException e) {
                SdkLogger.logErrorTrace(e);
            } catch (Exception e) {
                SdkLogger.logErrorTrace(e);
            }

        }
    }
}
