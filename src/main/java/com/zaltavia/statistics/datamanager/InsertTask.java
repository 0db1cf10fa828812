package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.task.UploadTask;
import com.zaltavia.statistics.callback.TimestampCallback;

class InsertTask extends UploadTask {
    final DataManager2 manager;
    final int type;
    final TimestampCallback values;

    InsertTask(DataManager2 manager, int type, TimestampCallback callback) {
        this.manager = manager;
        this.type = type;
        this.values = callback;
    }

    @Override
    protected void doWork() {
        this.manager.source.insertTimestamp(this.type, this.values);
    }
}
