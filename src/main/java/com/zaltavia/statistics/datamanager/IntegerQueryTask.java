package com.zaltavia.statistics.datamanager;

class IntegerQueryTask extends DataManager2.AsyncJob<Integer> {
    final DataManager2 manager;
    final int key;

    IntegerQueryTask(DataManager2 manager, Integer defaultValue, int key) {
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
