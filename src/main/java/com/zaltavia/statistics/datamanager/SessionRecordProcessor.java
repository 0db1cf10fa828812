/*
 * Adjusts the final session of each batch before writing: it is dropped when marked uploaded (flag
 * 1), and otherwise written with its duration set to 0.
 */
package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.core.TrackEventTypes.EventType;
import com.zaltavia.statistics.session.SessionRecord;
import com.zaltavia.statistics.session.StatRecord;

import java.util.List;

/**
 * 会话处理器: 写入前处理最后一条会话
 */
public class SessionRecordProcessor extends RecordProcessor {
    protected SessionRecordProcessor(DataSource source){
        super(source, EventType.SESSION);
    }

    /**
     * 最后一条会话若已上传则去掉, 否则时长置0
     * @return
     */
    @Override
    protected List<StatRecord> loadBatch() {
        final List<StatRecord> ret = super.loadBatch();
        final int size = ret.size();
        // Only the last session is touched; earlier ones are written unchanged.
        if (size != 0) {
            SessionRecord session = (SessionRecord) ret.get(size - 1);
            if(session.getHasUploaded() == 1){
                ret.remove(size - 1);
            }else{
                session.setDuration(0);
            }

        }
        return ret;
    }

}
