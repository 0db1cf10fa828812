/*
 * Background task that, when doWork runs, inserts one set of column values under the given type
 * into the manager's storage source; nothing is returned or checked.
 */
package com.zaltavia.statistics.datamanager;

import android.content.ContentValues;
import com.zaltavia.statistics.task.BaseTask;

class InsertValuesTask extends BaseTask {
    final DataManager manager;
    final int type;
    final ContentValues values;

    InsertValuesTask(DataManager manager, int type, ContentValues values) {
        this.manager = manager;
        this.type = type;
        this.values = values;
    }

    @Override
    protected void doWork() {
        this.manager.source.insert(this.type, this.values);
    }
}
