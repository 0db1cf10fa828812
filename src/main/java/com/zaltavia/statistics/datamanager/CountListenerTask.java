/*
 * Background task that, when run, registers a record-count callback for one record type on the
 * manager's storage source; its only work is the setCountListener call in doWork.
 */
package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.task.BaseTask;
import com.zaltavia.statistics.callback.RecordCountCallback;

class CountListenerTask extends BaseTask {
    final DataManager manager;
    final int type;
    final RecordCountCallback callback;

    CountListenerTask(DataManager manager, int type, RecordCountCallback callback) {
        this.manager = manager;
        this.type = type;
        this.callback = callback;
    }

    @Override
    protected void doWork() {
        this.manager.source.setCountListener(this.type, this.callback);
    }
}
