/*
 * A BaseTask whose doWork calls the manager's trackAppExitNow, so app-exit tracking runs wherever
 * BaseTask tasks are executed.
 */
package com.zaltavia.statistics.core;

import com.zaltavia.statistics.task.BaseTask;

class AppExitTask extends BaseTask {

    final ZaltaViaManager manager;

    AppExitTask(ZaltaViaManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    protected void doWork() {
        // Runs the app exit tracking immediately.
        manager.trackAppExitNow();
    }
}
