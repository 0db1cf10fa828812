package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.task.UploadTask;
import com.zaltavia.statistics.callback.TimestampCallback;

class InsertTask extends UploadTask {
    final DataManager manager;
    final int type;
    final TimestampCallback callback;

    InsertTask(DataManager manager, int type, TimestampCallback callback) {
        this.manager = manager;
        this.type = type;
        this.callback = callback;
    }

    @Override
    protected void doWork() {
        this.manager.source.insertTimestamp(this.type, this.callback);
    }
}
