/*
 * Collects upload records grouped by app ID into one byte payload that begins with a shared header
 * and a two-byte app count. The constructor sizes and fetches the header and fails if the byte
 * budget cannot hold it. tryAppendOneRecord routes each event to a per-app OneAppEventDataHolder,
 * creating one on first sight of an app ID, and returns the bytes that event consumes. getAllData
 * then writes the header, the app count and each app holder's bytes in map iteration order.
 */
package com.obtatec.zaltavia.statistics.ota.data;

import android.content.Context;

import com.obtatec.zaltavia.statistics.ota.business.event.BaseEvent;
import com.obtatec.zaltavia.statistics.ota.business.header.PublicInfoHeaderUtils;
import com.obtatec.zaltavia.statistics.ota.exception.ReachedMaxSizeException;
import com.obtatec.zaltavia.statistics.ota.util.ByteUtil;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AllAppEventDataHolder implements EventDataHolder {

    /**
     * One holder per app ID; because this is a HashMap, the app blocks in getAllData follow hash
     * order, not the order apps were first seen.
     */
    private HashMap<String, OneAppEventDataHolder> mAppDataMap = new HashMap<String, OneAppEventDataHolder>();
    /**
     * Total header size counted against the budget: the public-info header plus the two-byte app
     * count, e.g. a 40-byte header gives 42.
     */
    private int mHeaderLength = 0;
    /**
     * 除去应用记录条数外的Header数据
     */
    private byte[] mHeaderDataExceptAppCount;
    
    public AllAppEventDataHolder(Context context, boolean hasPublicInfo, int remainingSize)
            throws ReachedMaxSizeException {
        final int headerExceptCountSize = PublicInfoHeaderUtils.getEventDataHeaderSizeExceptAppCount(context, hasPublicInfo);
        // 应用个数占2字节
        mHeaderLength = headerExceptCountSize + 2;
        // The budget check runs before the header bytes are built, so a budget too small for the
        // header throws without building them.
        checkHasHeaderSpace(mHeaderLength, remainingSize);
        mHeaderDataExceptAppCount = PublicInfoHeaderUtils.getEventDataHeaderDataExceptAppCount(context, hasPublicInfo);
    }

    private void checkHasHeaderSpace(int headerSize, int remainingSize)
            throws ReachedMaxSizeException {
        if (headerSize > remainingSize) {
            throw new ReachedMaxSizeException("reached max size when write event header");
        }
    }
    
    /**
     * 通过拿到各个应用事件下每条记录的byte数组，生成报文。
     */
    public byte[] getAllData() {
        byte[] allAppEventData = null;
        // An empty map yields a zero-length array with no header at all, so a payload without
        // records carries nothing.
        final int appCount = mAppDataMap.size();
        if (appCount > 0) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The count is written in two bytes, which is why tryAppendOneRecord refuses more than
            // 65535 apps.
            byte[] appNumberByteData = ByteUtil.intToByte(appCount, 2);
            try {
                byteArrayOutputStream.write(mHeaderDataExceptAppCount);
                byteArrayOutputStream.write(appNumberByteData);
                for (Map.Entry<String, OneAppEventDataHolder> map : mAppDataMap.entrySet()) {
                    OneAppEventDataHolder oneAppEventDataHolder = map.getValue();
                    byteArrayOutputStream.write(oneAppEventDataHolder.getAllData());
                }
            } catch (IOException e) {
                // The exception is only logged; whatever was written before it is still returned
                // below.
                LogUtils.logeForce(e);
            }
            allAppEventData = byteArrayOutputStream.toByteArray();
        } else {
            allAppEventData = new byte[0];
        }
        return allAppEventData;
    }

    public int getCount() {
        return mAppDataMap.size();
    }

    public int tryAppendOneRecord(Context context, BaseEvent event, int remainingSize)
            throws ReachedMaxSizeException {
        // This limit is checked before the app ID is looked up, so at 65535 apps it throws even
        // for an app that already has a holder.
        if (mAppDataMap.size() >= 65535) {
            throw new ReachedMaxSizeException("reached max app number");
        }
        int eventWriteSize = 0;
        String appId = event.getAppId();
        if (mAppDataMap.containsKey(appId)) {
            OneAppEventDataHolder appDataHolder = mAppDataMap.get(appId);
            // For a known app only the record's own bytes count, since its app header is already
            // paid for.
            eventWriteSize = appDataHolder.tryAppendOneRecord(context, event, remainingSize);
        } else {
            OneAppEventDataHolder newAppDataHolder = createNewOneAppEventDataHolder(appId, remainingSize);
            int appNameIdSize = 0;
            // For a new app its header bytes are charged first and the record gets the budget left
            // after them, e.g. remaining 500 and header 12 leave 488 for the record.
            appNameIdSize = newAppDataHolder.getHeaderLength();
            try {
                eventWriteSize = appNameIdSize
                        + newAppDataHolder.tryAppendOneRecord(context, event, remainingSize
                                - appNameIdSize);
            } catch (ReachedMaxSizeException e) {
                // Removing the empty holder keeps getCount and the app count in getAllData from
                // including an app whose only record did not fit.
                mAppDataMap.remove(appId);
                throw e;
            }
        }
        return eventWriteSize;
    }

    /**
     * @param remainingSize		剩余可写大小
     * @param appId: 应用ID
     */
    private OneAppEventDataHolder createNewOneAppEventDataHolder(String appId, int remainingSize)
            throws ReachedMaxSizeException {
        // If this constructor throws, put is never reached, so nothing needs undoing in the
        // caller.
        OneAppEventDataHolder newAppDataHolder = new OneAppEventDataHolder(appId, remainingSize);
        // The holder is added to the map before its first record is tried; tryAppendOneRecord
        // removes it again if that record overflows.
        mAppDataMap.put(appId, newAppDataHolder);
        return newAppDataHolder;
    }

    /**
     * DataManager subtracts this from the upload budget right after construction.
     */
    public int getHeaderLength() {
        return mHeaderLength;
    }
}
