/*
 * Keeps a running record size per event type, persisted through TableRecordStorage under the
 * event's table name. storeNowAvgSize blends a new size with the stored value and saves the
 * result; getAvgSize reads it back, giving 0 when no table name or no stored value exists.
 */
package com.obtatec.zaltavia.statistics.ota.business.upload;

import android.text.TextUtils;

import com.obtatec.zaltavia.statistics.ota.Constants;

public class TableRecordSizeEvaluator {

    /**
     * Each call halves the weight of history: stored 200 and new 100 give 150. A NaN size skips
     * storage and returns 0.
     */
    public static float storeNowAvgSize(int eventType, float recordSize) {
        float calculatedRecordSize =0.0F;
        if (!Float.isNaN(recordSize)) {
            float storedRecordSize = getAvgSize(eventType);
            // With no stored average yet (0), the record size itself is the first average.
            calculatedRecordSize = storedRecordSize > 0 ? (recordSize + storedRecordSize) / 2f : recordSize;
            // 存储数据库本地表信息
            // 根据infoid得到表的名称
            TableRecordStorage.get().save(Constants.EventType.getTableName(eventType), calculatedRecordSize);
        }
        return calculatedRecordSize;
    }

    /*
     * 得到本地每种事件的平均大小
     */
    public static float getAvgSize(int eventType) {
        float defaultSize = 0;
        String tableName = Constants.EventType.getTableName(eventType);
        if (!TextUtils.isEmpty(tableName)) {
            return TableRecordStorage.get().get(tableName, defaultSize);
        }
        return defaultSize;
    }

}
