/*
 * Runs DataManager.buildPacketSync as an AsyncJob, so DataManager.buildPacket can post it to the
 * writer thread and block until the packet bytes come back.
 */
package com.zaltavia.statistics.datamanager;

import android.util.SparseArray;

/**
 * 异步组装上传包的job
 */
class DataFetchJob extends DataManager.AsyncJob<byte[]> {

    final DataManager manager;
    final boolean isWifiOnly;
    final int limit;
    final SparseArray sizes;

    DataFetchJob(DataManager manager, boolean isWifiOnly, int limit, SparseArray sizes) {
        // AsyncJob is an inner class of DataManager, so its constructor needs an enclosing
        // instance, supplied by this qualified super call.
        manager.super();
        this.manager = manager;
        this.isWifiOnly = isWifiOnly;
        this.limit = limit;
        this.sizes = sizes;
    }

    @Override
    public byte[] compute() {
        return buildPacket();
    }

    public byte[] buildPacket() {
        return manager.buildPacketSync(isWifiOnly, limit, sizes);
    }
}
