package com.zaltavia.statistics.core;

import com.zaltavia.statistics.task.BaseTask;

class AppLaunchTask extends BaseTask {

    final ZaltaViaManager manager;

    AppLaunchTask(ZaltaViaManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    protected void doWork() {
        // Runs the app launch tracking immediately.
        manager.trackAppLaunchNow();
    }
}
