/*
 * Clears the data source on the writer thread as an AsyncJob with no result; deleteAllRecords
 * posts it without waiting.
 */
package com.zaltavia.statistics.datamanager;

/**
 * 记录异步任务
 */
class DeleteAllJob extends DataManager.AsyncJob<Object> {
    final DataManager manager;

    DeleteAllJob(DataManager manager) {
        manager.super();
        this.manager = manager;
    }

    @Override
    public Object compute() {
        manager.source.deleteAllRecords();
        return null;
    }

}
