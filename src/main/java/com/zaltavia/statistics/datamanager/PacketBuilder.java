/*
 * Builds an upload packet in memory. The constructor checks that the header plus a 2-byte record
 * count fits the byte budget and fetches the header; writeRecord appends each record's bytes to a
 * body buffer and counts them; toBytes joins header, count and body. PacketFullException signals
 * that the header, a record or the record count no longer fits, and callers stop writing when they
 * catch it.
 */
package com.zaltavia.statistics.datamanager;

import android.content.Context;

import com.zaltavia.statistics.crash.PacketFullException;
import com.zaltavia.statistics.session.StatRecord;
import com.zaltavia.statistics.util.ByteUtils;
import com.zaltavia.statistics.util.SdkLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PacketBuilder implements PacketWriter {


    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private byte[] header;//头部数据
    /**
     * Includes the 2 bytes of the record count, not just the header.
     */
    private int headerLength = 0;//头部数据长度
    /**
     * Written as 2 bytes, which is why writeRecord stops at 65535.
     */
    private int count = 0;//数据条目个数

    public PacketBuilder(Context context, int maxSizeCanWriteEvent, boolean isWifiOnly)
            throws PacketFullException {
        //头部长度 + 条目数的2字节
        headerLength = com.zaltavia.statistics.packet.PacketHeaderBuilder.getHeaderLength(context, isWifiOnly) + 2;
        //如果已经超限，抛出检查异常
        checkHeaderSpace(headerLength, maxSizeCanWriteEvent);
        //获取头部内容
        header = com.zaltavia.statistics.packet.PacketHeaderBuilder.buildHeader(context, isWifiOnly);

    }

    /**
     * Only strictly greater fails, so a header exactly as large as the budget is accepted and
     * leaves 0 bytes for records.
     */
    private void checkHeaderSpace(int lengthHas, int maxSizeCanPut) throws PacketFullException {
        if(lengthHas > maxSizeCanPut){
            //提醒日志
            SdkLogger.logDebug("checkHasHeaderSpace error","headerLength = "+
                    lengthHas + " maxSizeCanPut" + maxSizeCanPut);
            //抛出异常
            throw new PacketFullException("reached max size when write event header");
        }
    }


    /**
     * 转成上传包byte流, 没有记录时返回空数组
     */
    @Override
    public byte[] toBytes() {
        byte[] result = new byte[0];
        if (count > 0) {
            byte[] body = buffer.toByteArray();
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            // The count sits between header and body, so a reader finds it at offset
            // header.length.
            byte[] recordCount = ByteUtils.intToBytes(count, 2);
            try {
                /**
                 * 输出流 按照顺序保存bytes，以记录头部 总记录数 body所有记录
                 */
                output.write(header);//头部
                output.write(recordCount);//记录总条数, 2字节
                output.write(body);//所有记录
            } catch (IOException e) {
                // If a write fails, whatever was written so far is still returned.
                SdkLogger.logErrorTrace(e);
            }
            result = output.toByteArray();
        }
        return result;
    }

    /**
     * 写入单条记录, 超过条数或大小限制时抛出异常
     *
     * @param record
     * @param maxSizeCanPut
     * @return 写入的字节数
     * @throws PacketFullException
     */
    @Override
    public int writeRecord(StatRecord record, int maxSizeCanPut) throws PacketFullException {
        int result = 0;
        // Checked before the record is converted, so a full packet costs no serialization.
        if (count >= 65535) {
            throw new PacketFullException("reached max number");
        }

        byte[] data = record.toBytes();
        // A record larger than the remaining budget is not written, and the caller's loop then
        // stops even if a smaller later record would fit.
        if (data.length > maxSizeCanPut) {
            throw new PacketFullException("reached max size");
        } else {
            try {
                buffer.write(data);
                count++;
                result = data.length;
            } catch (IOException e) {
                // On a write failure the record is not counted and 0 bytes are reported.
                SdkLogger.logErrorTrace(e);
            }
        }
        return result;
    }

}
