/*
 * Startup task that builds the event storage from the manager's app context and stores it as the
 * manager's source. It then calls saveProgress and initProcessors, in that order.
 */
package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.task.BaseTask;
import com.zaltavia.statistics.db.EventStorage;

class InitTask extends BaseTask {
    final DataManager manager;

    InitTask(DataManager manager) {
        this.manager = manager;
    }

    @Override
    protected void doWork() {
        this.manager.source = new EventStorage(this.manager.appContext);
        this.manager.saveProgress();
        this.manager.initProcessors();
    }
}
