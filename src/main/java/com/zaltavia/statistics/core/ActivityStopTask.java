/*
 * Wraps a call to manager.recordActivityEnd in a BaseTask; the activity and its name are captured
 * in final fields when the task is built and are passed as they are when doWork runs.
 */
package com.zaltavia.statistics.core;

import android.app.Activity;

import com.zaltavia.statistics.task.BaseTask;

class ActivityStopTask extends BaseTask {

    final ZaltaViaManager manager;
    final Activity activity;
    final String activityName;

    ActivityStopTask(ZaltaViaManager manager, Activity activity, String activityName) {
        super();
        this.manager = manager;
        this.activity = activity;
        this.activityName = activityName;
    }

    @Override
    protected void doWork() {
        manager.recordActivityEnd(activity, activityName);
    }
}
