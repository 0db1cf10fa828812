package com.zaltavia.statistics.datamanager;

import android.util.SparseArray;

/**
 * 异步组装上传包的job
 */
class DataFetchJob extends DataManager2.AsyncJob<byte[]> {

    final DataManager2 manager;
    final boolean compressed;
    final int limit;
    final SparseArray sizes;

    DataFetchJob(DataManager2 manager, boolean is, int limit, SparseArray sizes) {
        manager.super();
        this.manager = manager;
        // This flag is passed to buildPacketSync as isWifiOnly.
        this.compressed = is;
        this.limit = limit;
        this.sizes = sizes;
    }

    @Override
    public byte[] compute() {
        return buildPacket();
    }

    public byte[] buildPacket() {
        return manager.buildPacketSync(compressed, limit, sizes);
    }
}
