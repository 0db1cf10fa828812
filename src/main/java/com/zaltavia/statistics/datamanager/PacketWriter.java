package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.crash.PacketFullException;
import com.zaltavia.statistics.session.StatRecord;

public interface PacketWriter {
    /**
     * @param record 写入上传包的一条完整数据
     * @param maxSizeCanPut 单次上传限制
     * @return 写入的字节数
     * @throws PacketFullException
     */
int writeRecord(StatRecord record, int maxSizeCanPut) throws PacketFullException;

    /**
     * Empty when no record has been written.
     */
    byte[] toBytes();
}
