/*
 * Background task that routes one record. Realtime app events are forwarded as ContentValues
 * through an external content-resolver manager, and every other record is saved in the manager's
 * storage source.
 */
package com.zaltavia.statistics.datamanager;

import com.pritevik.aiproviderinterface.AIContentResolverManager;
import com.zaltavia.statistics.task.BaseTask;
import com.zaltavia.statistics.session.RealtimeAppEvent;
import com.zaltavia.statistics.session.StatRecord;
import com.zaltavia.statistics.util.SdkLogger;

class SaveEventTask extends BaseTask {
    final DataManager manager;
    final StatRecord data;

    SaveEventTask(DataManager manager, StatRecord data) {
        this.manager = manager;
        this.data = data;
    }

    @Override
    protected void doWork() {
        if ((this.data instanceof RealtimeAppEvent)) {
            try {
                AIContentResolverManager.getInstance(this.manager.appContext).saveAppEventData(this.data.toContentValues());
            } catch (Exception exception) {
                SdkLogger.logWarnForced("DataManager转发中台出现异常:" + exception.getMessage());
            }
        } else {
            this.manager.source.saveRecord(this.data);
        }
    }
}
