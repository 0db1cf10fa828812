/*
 * Async job that returns the storage source's count for one key; compute simply delegates to
 * query.
 */
package com.zaltavia.statistics.datamanager;

class IntegerQueryTask extends DataManager.AsyncJob<Integer> {
    final DataManager manager;
    final int key;

    IntegerQueryTask(DataManager manager, Integer defaultValue, int key) {
        // The qualified super call binds the inner AsyncJob to manager and passes it the default
        // value.
        manager.super(defaultValue);
        this.manager = manager;
        this.key = key;
    }

    @Override
    public Integer compute() {
        return query();
    }

    public Integer query() {
        return this.manager.source.count(this.key);
    }
}
