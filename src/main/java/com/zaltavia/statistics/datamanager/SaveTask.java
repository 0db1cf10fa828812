package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.task.UploadTask;
import com.zaltavia.statistics.session.StatRecord;

class SaveTask extends UploadTask {
    final DataManager2 manager;
    final StatRecord item;

    SaveTask(DataManager2 manager, StatRecord item) {
        this.manager = manager;
        this.item = item;
    }

    @Override
    protected void doWork() {
        this.manager.source.saveRecord(this.item);
    }
}
