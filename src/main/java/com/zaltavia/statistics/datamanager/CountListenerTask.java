package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.task.BaseTask;
import com.zaltavia.statistics.callback.TimestampCallback;

class CountListenerTask extends BaseTask {
    final DataManager manager;
    final int type;
    final TimestampCallback callback;

    CountListenerTask(DataManager manager, int type, TimestampCallback callback) {
        this.manager = manager;
        this.type = type;
        this.callback = callback;
    }

    @Override
    protected void doWork() {
        this.manager.source.setCountListener(this.type, this.callback);
    }
}
