package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.session.StatRecord;

class QueryTask extends DataManager2.AsyncJob<StatRecord> {
    final DataManager2 manager;
    final int key;

    QueryTask(DataManager2 manager, int key) {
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
