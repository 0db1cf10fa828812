/*
 * Base for the per-type processors. writeRecords loads one batch of its type from the source,
 * stamps each record with the given id, and writes records into the shared packet until one does
 * not fit. It remembers the row id of the last record written and feeds the average written size
 * into RecordSizeStats. Subclasses only change how the batch is loaded.
 */
package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.core.TrackEventTypes.EventType;
import com.zaltavia.statistics.crash.PacketFullException;
import com.zaltavia.statistics.session.StatRecord;
import com.zaltavia.statistics.upload.RecordSizeStats;
import com.zaltavia.statistics.util.SdkLogger;

import java.util.List;

/**
 * 单类数据的记录器，持有source，能够完成从source读取和向packetwrite写入
 */
public abstract class RecordProcessor {
    //输入源
    private DataSource source;
    private int batchCount;//批次--i-->最终调用source.getRecords(type, count)
    private int type;//类型
    /**
     * -1 means nothing of this type went into the last packet; SaveStateJob stages it as the
     * type's max id.
     */
    private long lastPosition = -1;//最后位置
    private boolean enabled = true;

    protected RecordProcessor(DataSource source, int type) {
        this.type = type;
        this.source = source;
    }

    /**
     * Set before each packet by DataManager.selectProcessors from the batch counts passed to
     * buildPacket.
     */
    public void setBatchCount(int count) {
        batchCount = count;
    }

    public int getType() {
        return type;
    }

    /**
     * 向包写入表记录
     */
    public int writeRecords(PacketWriter writer, String userId, int maxSizeCanPut) {
        int sizeWritten = 0;
        // Reset first, so a round that writes nothing does not keep the previous packet's
        // position.
        lastPosition = -1;
        if (enabled && maxSizeCanPut > 0 && batchCount != 0) {//是否启用，有剩余空间，有分配数量
            //加载批次数据
            final List<StatRecord> ret = loadBatch();
            if (ret != null) {
                final int size = ret.size();
                int i = 0;
                for (i = 0; i < size; i++) {
                    StatRecord record = ret.get(i);
                    record.setUserId(userId);
                    try {
                        // The remaining budget shrinks with each record written, so later records
                        // compete for what is left.
                        int bytesWritten = writer.writeRecord(record, maxSizeCanPut);
                        lastPosition = record.getRowId();

                        maxSizeCanPut -= bytesWritten;
                        sizeWritten += bytesWritten;
                    } catch (PacketFullException e) {
                        SdkLogger.logWarnForced("数据类型:" + EventType.getTypeName(this.type) + "总数据长度:" + size + ",拼接到第" + i + "个超过单次上传限制,大小还剩余:" + maxSizeCanPut);
                        // Stops at the first record that does not fit; i then equals the number of
                        // records written.
                        break;
                    }
                }

                if (size != 0 ){
                    // Example: three records of 100, 120 and 80 bytes give 300/3 = 100. If the
                    // first record fails, i is 0 and the average is 0, which is still mixed into
                    // the stored value.
                    float nowAvgSize = (float)sizeWritten/Math.max(i,1);
                    float newAvgSize = RecordSizeStats.smoothAverage(type,nowAvgSize);
                    SdkLogger.logDebugMessage(EventType.getTypeName(this.type)+String.format("  nowAvgSize:%.2f   newAvgSize:%.2f",nowAvgSize,newAvgSize));
                }

                SdkLogger.logDebug(EventType.getTypeName(this.type),"最后一条记录的位置:= " + lastPosition);
                return sizeWritten;
            }
            return sizeWritten;

        }
        return sizeWritten;
    }


    /**
     * Subclasses override this to trim the batch before it is written.
     */
    protected List<StatRecord> loadBatch() {
        return source.getRecords(type, batchCount);
    }

    /**
     * 获取最后写入记录的位置
     *
     * @return
     */
    public long getLastPosition() {
        return lastPosition;
    }


}
