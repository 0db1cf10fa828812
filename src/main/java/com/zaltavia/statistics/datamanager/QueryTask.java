/*
 * Async job that fetches the StatRecord for one key from the manager's storage source; compute
 * delegates to query.
 */
package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.session.StatRecord;

class QueryTask extends DataManager.AsyncJob<StatRecord> {
    final DataManager manager;
    final int key;

    QueryTask(DataManager manager, int key) {
        // Uses AsyncJob's no-argument constructor, unlike IntegerQueryTask, which passes a default
        // value.
        manager.super();
        this.manager = manager;
        this.key = key;
    }

    @Override
    public StatRecord compute() {
        return query();
    }

    public StatRecord query() {
        return this.manager.source.getRecord(this.key);
    }
}
