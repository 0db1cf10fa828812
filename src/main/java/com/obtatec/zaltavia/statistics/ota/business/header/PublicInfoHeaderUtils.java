/*
 * Builds the byte headers that frame statistics uploads. The shared part is a type flag of 21, the
 * app key behind its length byte, a data-category byte and the config-version byte.
 * getPublicInfoHeaderData adds the PublicInfoHeaderParams JSON behind a two-byte length, while
 * event headers carry the shared part only for non-public events. Each size method sizes its
 * ByteArrayWriter, so it has to count the same bytes that the matching append path writes.
 */
package com.obtatec.zaltavia.statistics.ota.business.header;

import android.content.Context;

import com.obtatec.zaltavia.statistics.ota.cfg.ConfigManager;
import com.obtatec.zaltavia.statistics.ota.projecttype.ProjectConfigSingleton;
import com.obtatec.zaltavia.statistics.ota.util.ByteArrayWriter;
import com.obtatec.zaltavia.statistics.ota.util.NetworkUtils;

public class PublicInfoHeaderUtils {
    /**
     * 获取当前 appKey
     */
    public static byte[] getAppKey() {
        return ProjectConfigSingleton.getInstance().getOtaAppId().getBytes();
    }

    /**
     * Writes 4 + key-length bytes in a fixed order: flag, key length and key, category, config
     * version. This is the count used by both size calculations.
     */
    public static void appendPartialHeaderParams(Context context, byte[] appId, byte dataType, ByteArrayWriter writer) {
        writer.appendOneByte((byte) 21); //部分头部类型标志
        appendAppKey(appId, writer);
        writer.appendOneByte(dataType);
        appendCfgVer(context, writer);
    }

    /**
     * 添加配置文件版本号数据到字节容器writer中
     *
     * @param context
     */
    public static void appendCfgVer(Context context, ByteArrayWriter writer) {
        writer.appendOneByte(getCfgNum(context));
    }

    /**
     * 添加AppKey数据到字节容器writer中
     *
     * @param key
     */
    public static void appendAppKey(byte[] key, ByteArrayWriter writer) {
        writer.appendOneByteLengthArray(key);
    }

    /**
     * Narrows the config version to a byte, so values above 127 wrap; 200 is stored as -56.
     */
    protected static byte getCfgNum(Context context) {
        return (byte) ConfigManager.getInstance(context).getCfgVerNum();
    }

    /**
     * The key bytes plus one length byte; "abc" gives 4.
     */
    public static int getOneAppEventDataHeaderSizeExceptCount(String appId){
        return appId.getBytes().length + 1;
    }

    public static byte[] getOneAppEventDataHeaderDataExceptCount(String appId){
        int headerSize = getOneAppEventDataHeaderSizeExceptCount(appId);
        ByteArrayWriter writer = new ByteArrayWriter(headerSize);
        writer.appendOneByteLengthArray(appId.getBytes());
        return writer.getFinalData();
    }

    /**
     * Public events have no partial header, so the size is 0. Otherwise it is the key plus 4
     * bytes, matching appendPartialHeaderParams.
     */
    public static int getEventDataHeaderSizeExceptAppCount(Context context , boolean isPublicEvent){
        int headerSize = 0;
        if(!isPublicEvent){
            byte[] appKey = getAppKey();
            headerSize = appKey.length + 1 + 1 + 1 + 1;
        }
        return headerSize;
    }

    /**
     * Returns an empty array for public events. For other events it returns the partial header
     * tagged with EVENT_DATA_CATEGORY.
     */
    public static byte[] getEventDataHeaderDataExceptAppCount(Context context , boolean isPublicEvent){
        byte[] headerBytes = null;
        if(isPublicEvent){
            headerBytes = new byte[0];
        }else{
            int headerSize = getEventDataHeaderSizeExceptAppCount(context ,isPublicEvent);
            ByteArrayWriter writer = new ByteArrayWriter(headerSize);
            byte[] appKey = getAppKey();
            appendPartialHeaderParams(context, appKey, PublicInfoHeaderParams.EVENT_DATA_CATEGORY, writer);
            headerBytes = writer.getFinalData();
        }
        return headerBytes;
    }

    /**
     * The upload network has to be set before sizing, because it goes into the JSON as "un" and
     * changes its length. The writer is sized from getPublicInfoSizeSum, which rebuilds the same
     * JSON that is written at the end.
     */
    public static byte[] getPublicInfoHeaderData(Context context){
        PublicInfoHeaderParams publicInfoHeaderParams = new PublicInfoHeaderParams(context);
        String network = NetworkUtils.getCurrentNetworkTypeName(context);
        publicInfoHeaderParams.setUploadNet(network);
        int headerSize = publicInfoHeaderParams.getPublicInfoSizeSum();
        ByteArrayWriter writer = new ByteArrayWriter(headerSize);
        byte[] appKey = getAppKey();
        appendPartialHeaderParams(context, appKey, PublicInfoHeaderParams.PUBLIC_INFO_DATA_CATEGORY, writer);
        writer.appendTwoByteLengthArray(publicInfoHeaderParams.toUploadJson().toString().getBytes());
        return writer.getFinalData();
    }
}
