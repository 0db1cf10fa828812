package com.zaltavia.statistics.datamanager;

/**
 * 记录异步任务
 */
class FlushJob extends DataManager2.AsyncJob<Object> {
    final DataManager2 manager;

    FlushJob(DataManager2 manager) {
        manager.super();
        this.manager = manager;
    }

    @Override
    public Object compute() {
        // Runs on the write thread, after every job posted before it.
        manager.source.flush();
        return null;
    }

}
