package com.obtatec.zaltavia.statistics.ota.business.upload;

import android.content.Context;
import android.util.SparseArray;

import com.obtatec.zaltavia.statistics.ota.Constants;
import com.obtatec.zaltavia.statistics.ota.business.PreferenceOperator;
import com.obtatec.zaltavia.statistics.ota.cfg.CfgObject;
import com.obtatec.zaltavia.statistics.ota.cfg.ConfigManager;
import com.obtatec.zaltavia.statistics.ota.data.DataManager;
import com.obtatec.zaltavia.statistics.ota.job.MainHandlerJob;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.NetworkUtils;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Splits the stored records into at most 10 upload jobs: each job gets the byte budget of one
 * upload and, per type, a record count worked out from the type's average record size.
 */
public class UploadStrategy {
    private static final String TAG = UploadStrategy.class.getSimpleName();
    private static final int MAX_JOB_COUNT = 10;
    private Context mContext;

    public UploadStrategy(Context context) {
        mContext = context;
    }

    public void queryRecordCount() {
        for (int type : Constants.EventType.ALL_TYPE) {
            LogUtils.logd(TAG, Constants.EventType.getEventTypeName(type) + " remaining "
                    + DataManager.getInstance(mContext).getEventCount(type));
        }
    }

    public Queue<MainHandlerJob> generateUploadJobQueue() {
        Queue<MainHandlerJob> queue = new ArrayDeque<MainHandlerJob>(MAX_JOB_COUNT);
        SparseArray<Integer> counts = new SparseArray<Integer>(4);
        boolean hasRecords = false;
        for (int type : Constants.EventType.ALL_TYPE) {
            int count = DataManager.getInstance(mContext).getEventCount(type);
            counts.put(type, count);
            hasRecords |= count > 0;
        }
        int maxUploadSize = getMaxUploadSize();
        for (int id = 0; id < MAX_JOB_COUNT && hasRecords; id++) {
            SparseArray<Integer> limits = new SparseArray<Integer>(4);
            hasRecords = false;
            for (int type : Constants.EventType.ALL_TYPE) {
                int count = counts.get(type);
                int limit = Math.min(count, getRecordLimit(type, count, maxUploadSize));
                limits.put(type, limit);
                counts.put(type, count - limit);
                hasRecords |= count - limit > 0;
            }
            queue.add(new MainHandlerJob(mContext, id, maxUploadSize, limits));
        }
        LogUtils.logd(TAG, "upload job count " + queue.size() + ", max size " + maxUploadSize);
        return queue;
    }

    /**
     * Wi-Fi: the configured maximum per upload. Mobile: what is left of today's mobile allowance,
     * at most the Wi-Fi maximum.
     */
    private int getMaxUploadSize() {
        CfgObject cfg = ConfigManager.getInstance(mContext).getLocalCfg();
        if (!NetworkUtils.isMobileNetwork(mContext)) {
            return cfg.getMaxWifiUploadSize();
        }
        int left = cfg.getMaxGprsUploadSize() - PreferenceOperator.getInstance(mContext).getUploadedSizeByGprsToday();
        return Math.max(0, Math.min(left, cfg.getMaxWifiUploadSize()));
    }

    private static int getRecordLimit(int type, int count, int maxUploadSize) {
        float avgSize = TableRecordSizeEvaluator.getAvgSize(type);
        if (avgSize <= 0) {
            return count <= 20000 ? 2000 : 5000;
        }
        return (int) (maxUploadSize / avgSize) + 1;
    }
}
