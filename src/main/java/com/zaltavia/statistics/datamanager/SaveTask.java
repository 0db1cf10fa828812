/*
 * Background task that saves one StatRecord into the manager's storage source, with no type check
 * or routing, unlike SaveEventTask.
 */
package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.task.BaseTask;
import com.zaltavia.statistics.session.StatRecord;

class SaveTask extends BaseTask {
    final DataManager manager;
    final StatRecord item;

    SaveTask(DataManager manager, StatRecord item) {
        this.manager = manager;
        this.item = item;
    }

    @Override
    protected void doWork() {
        this.manager.source.saveRecord(this.item);
    }
}
