/*
 * Wraps a call to manager.recordActivityStart in a BaseTask; the activity and its name are
 * captured in final fields when the task is built and are passed unchanged when doWork runs.
 */
package com.zaltavia.statistics.core;

import android.app.Activity;

import com.zaltavia.statistics.task.BaseTask;

class ActivityStartTask extends BaseTask {

    final ZaltaViaManager manager;
    final Activity activity;
    final String activityName;

    ActivityStartTask(ZaltaViaManager manager, Activity activity, String activityName) {
        super();
        this.manager = manager;
        this.activity = activity;
        this.activityName = activityName;
    }

    @Override
    protected void doWork() {
        manager.recordActivityStart(activity, activityName);
    }
}
