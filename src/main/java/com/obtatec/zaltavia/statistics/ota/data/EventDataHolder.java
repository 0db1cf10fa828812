/*
 * Contract for accumulating event records into an upload payload under a byte budget, reporting
 * bytes used per record and header size so callers can track what remains.
 */
package com.obtatec.zaltavia.statistics.ota.data;

import android.content.Context;

import com.obtatec.zaltavia.statistics.ota.business.event.BaseEvent;
import com.obtatec.zaltavia.statistics.ota.exception.ReachedMaxSizeException;

public interface EventDataHolder {

    int getCount();

    /**
     * Returns the bytes the record consumes and throws ReachedMaxSizeException when it does not
     * fit in remainingSize.
     */
    int tryAppendOneRecord(Context context, BaseEvent event, int remainingSize) throws ReachedMaxSizeException;
    /**
     * 通过拿到各个应用事件下每条记录的byte数组，生成报文。
     */
    byte[] getAllData();

    int getHeaderLength();
}
