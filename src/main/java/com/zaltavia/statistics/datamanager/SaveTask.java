package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.task.UploadTask;
import com.zaltavia.statistics.session.AppEvent2;

class SaveTask extends UploadTask {
    final DataManager2 manager;
    final AppEvent2 item;

    SaveTask(DataManager2 manager, AppEvent2 item) {
        this.manager = manager;
        this.item = item;
    }

    @Override
    protected void doWork() {
        this.manager.source.save(this.item);
    }
}
