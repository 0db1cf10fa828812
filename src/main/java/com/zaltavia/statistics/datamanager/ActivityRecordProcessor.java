/*
 * Loads an activity batch like its parent, then drops the final record when its duration is zero
 * or negative, so that record is not written to the packet.
 */
package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.core.TrackEventTypes.EventType;
import com.zaltavia.statistics.session.ActivityRecord;
import com.zaltavia.statistics.session.StatRecord;

import java.util.List;

/**
 * 写入前去掉无效的末尾记录
 */
public class ActivityRecordProcessor extends RecordProcessor {
    protected ActivityRecordProcessor(DataSource source){
        super(source, EventType.ACTIVITY);
    }


    /**
     * 最后一条记录的时长不大于0时去掉
     *
     * @return
     */
    @Override
    protected List<StatRecord> loadBatch() {
        final List<StatRecord> ret = super.loadBatch();
        final int size = ret.size();
        if (size != 0) {
            // Only the last record is checked; earlier records without a positive duration stay in
            // the batch.
            StatRecord record = ret.get(size - 1);
            if(((ActivityRecord)record).getDuration()<= 0){
                ret.remove(size - 1);
            }
        }

        return ret;
    }

}
