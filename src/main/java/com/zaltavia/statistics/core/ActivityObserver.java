/*
 * Turns activity resume and pause callbacks into events handed to ZaltaViaManager, and keeps the
 * current and previous activity names between those calls. A resume sends a real-time
 * TransientEvent whose parent NamedEvent carries the new and previous names. A pause sends a
 * ReportableEvent under a PersistentEvent, wrapped in a KeyedSessionEvent when the manager reports
 * a name. The resumed flag links the two and lets flushPendingPause close an activity that is
 * still open. updateCurrentActivity and updateActivityDuration store the start record and the
 * later duration through the shared currentActivity.
 */
package com.zaltavia.statistics.core;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.ContentValues;
import android.content.Context;

import com.zaltavia.statistics.event.KeyedSessionEvent;
import com.zaltavia.statistics.event.NamedEvent;
import com.zaltavia.statistics.event.PersistentEvent;
import com.zaltavia.statistics.event.ReportableEvent;
import com.zaltavia.statistics.event.TimedEvent;
import com.zaltavia.statistics.event.TransientEvent;
import com.zaltavia.statistics.datamanager.DataManager;
import com.zaltavia.statistics.task.BaseTask;
import com.zaltavia.statistics.util.RecordFactory;
import com.zaltavia.statistics.util.ReflectFieldUtils;
import com.zaltavia.statistics.util.SdkLogger;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity生命周期监听接口,不存储数据，只管上报开始、结束Activity
 */
public abstract class ActivityObserver {

    private static final String logTag = ActivityObserver.class.getSimpleName();

    protected Context context;
    private String currentActivityName = null;

    /**
     * 上一个页面名称
     */
    private String previousActivityName = null;

    /**
     * True from onActivityResume until onActivityPause or flushPendingPause; being atomic lets
     * flushPendingPause's compareAndSet claim a pending pause exactly once.
     */
    private AtomicBoolean resumed = new AtomicBoolean(false);

    protected ActivityInfo currentActivity;

    private CheckResumedTask checkResumedTask = new CheckResumedTask();

    protected ActivityObserver(Context context) {
        this.context = context;
        // 仅在测试应用中检查已经处于resumed状态的Activity
        if ("com.example.youjusdktestapp".equals(context.getPackageName())) {
            // The check is queued only when the context's package name equals the fixed test-app
            // name, and it runs 10 ms later on ZaltaViaManager.mainHandler to report activities
            // found resumed without a resume having been seen.
            ZaltaViaManager.mainHandler.postDelayed(checkResumedTask, 10);
        }
    }

    /**
     * Both clocks are read once, so the TransientEvent and its NamedEvent parent carry the same
     * wall-clock millis and nanoTime.
     */
    protected void onActivityResume(String activityName) {
        resumed.set(true);
        this.currentActivityName = activityName;
        long millisTime = System.currentTimeMillis();
        long nanoTime = System.nanoTime();

        TransientEvent resumeEvent = new TransientEvent(millisTime, nanoTime, true);
        // The NamedEvent's second argument is the name saved by the last pause or flush, and it is
        // null before the first of them.
        resumeEvent.setParent(new NamedEvent(activityName, previousActivityName, millisTime, nanoTime));
        ZaltaViaManager.getInstance(context).dispatchRealtimeEvent(resumeEvent);
    }

    protected void onActivityPause(String activityName) {
        resumed.set(false);
        long endTime = System.currentTimeMillis();
        long endNanoTime = System.nanoTime();

        ZaltaViaManager stat = ZaltaViaManager.getInstance(context);
        // The paused name becomes the previous name for the next resume's NamedEvent, and current
        // is cleared so getCurrentActivityName returns null until the next resume.
        previousActivityName = currentActivityName;
        currentActivityName = null;

        String pageName = stat.getCurrentActivityName();
        ReportableEvent pause = new ReportableEvent(activityName, endTime, endNanoTime);
        pause.setParent(new PersistentEvent(endTime, endNanoTime, true));
        // When a page name exists, the pause is wrapped in a KeyedSessionEvent whose value is
        // the paused activity.
        if (pageName != null) {
            KeyedSessionEvent sessionEvent = new KeyedSessionEvent(pageName, endTime, endNanoTime);
            sessionEvent.setValue(activityName);
            sessionEvent.setParent(pause);
            stat.dispatchEvent(sessionEvent);
        } else {
            stat.dispatchEvent(pause);
        }
    }

    /**
     * Closes whatever is open at this moment: a PersistentEvent is always dispatched, and if an
     * activity is still between resume and pause, that event first becomes the parent of a
     * ReportableEvent for the current activity.
     */
    protected void flushPendingPause() {
        long endTime = System.currentTimeMillis();
        long endNanoTime = System.nanoTime();

        TimedEvent dest = new PersistentEvent(endTime, endNanoTime, true);

        /**
         * 不处于onResume与onPause之间的时候，resumed是false， compareAndSet将失败，
         * 此时只发送 PersistentEvent
         */
        if (resumed.compareAndSet(true, false)) {
            ReportableEvent pause = new ReportableEvent(currentActivityName, endTime, endNanoTime);
            previousActivityName = currentActivityName;
            currentActivityName = null;
            pause.setParent(dest);
            dest = pause;
        }

        ZaltaViaManager stat = ZaltaViaManager.getInstance(context);
        stat.dispatchEvent(dest);
    }

    private class CheckResumedTask extends BaseTask {
        @Override
        protected void doWork() {
            // Skipped once any resume has been seen, because a current activity is then already
            // known.
            if (!resumed.get()) {
                long startNanos = System.nanoTime();
                try {
                    Object thread = ActivityThread.currentActivityThread();
                    // mActivities is read reflectively from the ActivityThread; an empty map ends
                    // the check early, and the finally block still logs the elapsed time.
                    Map<?, ?> activities = (Map<?, ?>) ReflectFieldUtils.getFieldValue(thread, "mActivities");
                    if (activities.size() == 0) {
                        return;
                    }
                    for (Object activityRecord : activities.values()) {
                        Activity activity = (Activity) ReflectFieldUtils.getFieldValue(activityRecord, "activity");
                        // Each resumed activity found is reported through onActivityResume as if
                        // its callback had arrived; a missing field or a failed cast goes to the
                        // catch below and ends the scan.
                        boolean mResumed = (Boolean) ReflectFieldUtils.getActivityFieldValue(activity, "mResumed");
                        if (mResumed) {
                            onActivityResume(activity.getLocalClassName());
                        }
                    }
                } catch (Exception e) {
                    SdkLogger.logErrorTrace(e);
                } finally {
                    long endNanos = System.nanoTime();
                    SdkLogger.logDebug(logTag, "CheckActivityResumed time = " + TimeUnit.NANOSECONDS.toMillis(endNanos - startNanos));
                }
            }
        }
    }

    public String getCurrentActivityName() {
        return currentActivityName;
    }

    /**
     * Stores the activity's start as currentActivity and saves a start record whose persistent
     * flag is the NamedEvent's isFinished, which SessionObserver.createNewSession sets on the
     * parent of a resume that opened a new session.
     */
    public void updateCurrentActivity(NamedEvent namedEvent) {
        boolean isPersistent = namedEvent.isFinished();
        String activityName = namedEvent.getKey();

        long timeMillis = namedEvent.getTimeMillis();
        long timeNanos = namedEvent.getNanoTime();

        // ActivityInfo takes (name, end, start), so endTime holds the wall-clock millis and
        // startTime holds the nanoTime that updateActivityDuration subtracts from.
        currentActivity = new ActivityInfo(activityName, timeMillis, timeNanos);

        RecordFactory.createRecord(context, activityName, namedEvent.getName(), timeMillis, isPersistent).save(context);
    }

    /**
     * 更新当前Activity的Duration 数据
     */
    public void updateActivityDuration(ReportableEvent event) {
        // Without an earlier updateCurrentActivity there is no start to measure from, so nothing
        // is stored.
        if (currentActivity == null) {
            SdkLogger.logDebug(logTag, "updateCurrentActivityInfo no activity there");
            return;
        }
        long endTime = event.getNanoTime();
        long startTime = currentActivity.getStartTime();
        long durationTime = endTime - startTime;
        // Nanos are truncated to whole seconds; for example, a start of 2,000,000,000 and an end
        // of 9,500,000,000 give 7.
        int durationInSeconds = (int) TimeUnit.NANOSECONDS.toSeconds(durationTime);

        ContentValues contentValues = new ContentValues();
        contentValues.put("duration", durationInSeconds);
        // Only the duration column is put in the values handed to DataManager for the ACTIVITY
        // type.
        DataManager.getInstance(context).insert(TrackEventTypes.EventType.ACTIVITY, contentValues);
    }
}
