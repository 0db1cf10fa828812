/*
 * Turns a configuration response stream into a CfgObject. It reads all bytes, decodes them with
 * GioneeRC4.code, gunzips the result, then reads fixed-width fields in a set order at increasing
 * offsets. Each parse helper copies its field's bytes and converts them with ByteUtil.bytesToInt
 * into one setter. The stream is closed in a finally block, and any exception propagates to the
 * caller.
 */
package com.obtatec.zaltavia.statistics.ota.cfg;

import com.obtatec.zaltavia.statistics.ota.util.ByteUtil;
import com.obtatec.zaltavia.statistics.ota.util.GioneeRC4;
import com.obtatec.zaltavia.statistics.ota.util.HttpClientUtils;
import com.obtatec.zaltavia.statistics.ota.util.UnGZIP;
import com.obtatec.zaltavia.statistics.ota.util.Utils;

import java.io.InputStream;

public class ParseSyncCfgUtil {
    public static final String TAG = "ParseSyncCfgManager";
    /**
     * Field widths, in bytes, for the decompressed record: 1+4+4+4+4+1+2+2+1 adds up to a 23-byte
     * layout.
     */
    public static final int CFG_VER_NUMBER_LENGTH = 1;
    public static final int CFG_WIFI_MAX_UPLOAD_SIZE_LEN = 4;
    public static final int CFG_WIFI_MIN_UPLOAD_SIZE_LEN = 4;
    public static final int CFG_GPRS_MIN_UPLOAD_SIZE_LEN = 4;
    public static final int CFG_GPRS_MAX_UPLOAD_SIZE_LEN = 4;
    public static final int CFG_MAX_LOCAL_STORE_SIZE = 1;
    public static final int CFG_MAX_DATABASE_TABLE_COUNT = 2;
    public static final int CFG_APP_EVENT_COUNT_WHEN_CHECK_UPLOAD = 2;
    public static final int CFG_ENABLE_STATISTICS_ACTIVITY = 1;

    // 解析存放在流里面的数据并转换成CfgObject模型对象
    public static CfgObject parseCfgDataFromStream(InputStream instream) throws Exception {
        // If any step throws, the exception leaves the method, so a partly filled object is never
        // returned.
        CfgObject cfgVo = new CfgObject();
        try {
            // 转换成加密原始的字节数组
            byte[] sourceArray = HttpClientUtils.getDataFromInputStream(instream);
            // Decoding comes before decompression; swapping the steps would feed encoded bytes to
            // the gunzip step.
            byte[] decryptedArray = GioneeRC4.code(sourceArray);
            byte[] unZipData = UnGZIP.decompress(decryptedArray);

            // Offsets traced: version 0, wifi min 1, wifi max 5, gprs min 9, gprs max 13, local
            // store 17, table count 18, app event count 20, activity flag 22.
            int offset = 0;
            parseVERNumber(unZipData, offset, cfgVo);
            offset += CFG_VER_NUMBER_LENGTH;
            parseWifiMinUploadSize(unZipData, offset, cfgVo);
            offset += CFG_WIFI_MIN_UPLOAD_SIZE_LEN;
            parseWifiMaxUploadSize(unZipData, offset, cfgVo);
            offset += CFG_WIFI_MAX_UPLOAD_SIZE_LEN;
            parseGprsMinUploadSize(unZipData, offset, cfgVo);
            offset += CFG_GPRS_MIN_UPLOAD_SIZE_LEN;
            parseGprsMaxUploadSize(unZipData, offset, cfgVo);
            offset += CFG_GPRS_MAX_UPLOAD_SIZE_LEN;
            parseMaxLocalStoreSize(unZipData, offset, cfgVo);
            offset += CFG_MAX_LOCAL_STORE_SIZE;
            parseDatabaseTableMaxNumber(unZipData, offset, cfgVo);
            offset += CFG_MAX_DATABASE_TABLE_COUNT;
            parseAppEventCountWhenCheckUpload(unZipData, offset, cfgVo);
            offset += CFG_APP_EVENT_COUNT_WHEN_CHECK_UPLOAD;
            // The last field does not advance the offset, so bytes after the 23rd are ignored. A
            // shorter payload makes System.arraycopy throw IndexOutOfBoundsException.
            parseStatisticsActivityEnabled(unZipData, offset, cfgVo);
        } finally {
            // Closing in finally releases the stream on both success and failure.
            Utils.closeIOStream(instream);
        }
        return cfgVo;
    }

    /**
     * Every helper follows this pattern: copy exactly the field's width starting at offset, then
     * convert the bytes with ByteUtil.bytesToInt.
     */
    private static void parseVERNumber(byte[] unZipData, int offset, CfgObject cfgVo) {
        byte[] tempVERNumberData = new byte[CFG_VER_NUMBER_LENGTH];
        System.arraycopy(unZipData, offset, tempVERNumberData, 0, tempVERNumberData.length);
        cfgVo.setVersionNum(ByteUtil.bytesToInt(tempVERNumberData));
    }

    /**
     * Wifi min comes before wifi max in the stream, even though the constants are declared max
     * first.
     */
    private static void parseWifiMinUploadSize(byte[] unZipData, int offset, CfgObject cfgVo) {
        byte[] tempWifiMinUploadSizeData = new byte[CFG_WIFI_MIN_UPLOAD_SIZE_LEN];
        System.arraycopy(unZipData, offset, tempWifiMinUploadSizeData, 0, tempWifiMinUploadSizeData.length);
        cfgVo.setMinWifiUploadSize(ByteUtil.bytesToInt(tempWifiMinUploadSizeData));
    }
    
    
    private static void parseWifiMaxUploadSize(byte[] unZipData, int offset, CfgObject cfgVo) {
        byte[] tempWifiMaxUploadSizeData = new byte[CFG_WIFI_MAX_UPLOAD_SIZE_LEN];
        System.arraycopy(unZipData, offset, tempWifiMaxUploadSizeData, 0, tempWifiMaxUploadSizeData.length);
        cfgVo.setMaxWifiUploadSize(ByteUtil.bytesToInt(tempWifiMaxUploadSizeData));
    }
    
    private static void parseGprsMinUploadSize(byte[] unZipData, int offset, CfgObject cfgVo) {
        byte[] tempGprsMinUploadSizeData = new byte[CFG_GPRS_MIN_UPLOAD_SIZE_LEN];
        System.arraycopy(unZipData, offset, tempGprsMinUploadSizeData, 0, tempGprsMinUploadSizeData.length);
        cfgVo.setMinGprsUploadSize(ByteUtil.bytesToInt(tempGprsMinUploadSizeData));
    }
    
    private static void parseGprsMaxUploadSize(byte[] unZipData, int offset, CfgObject cfgVo) {
        byte[] tempGprsMaxUploadSizeData = new byte[CFG_GPRS_MAX_UPLOAD_SIZE_LEN];
        System.arraycopy(unZipData, offset, tempGprsMaxUploadSizeData, 0, tempGprsMaxUploadSizeData.length);
        cfgVo.setMaxGprsUploadSize(ByteUtil.bytesToInt(tempGprsMaxUploadSizeData));
    }
    
    /**
     * A one-byte field at offset 17, stored with setMbMaxStore.
     */
    private static void parseMaxLocalStoreSize(byte[] unZipData, int offset, CfgObject cfgVo) {
        byte[] tempMaxLocalStoreSizeData = new byte[CFG_MAX_LOCAL_STORE_SIZE];
        System.arraycopy(unZipData, offset, tempMaxLocalStoreSizeData, 0, tempMaxLocalStoreSizeData.length);
        cfgVo.setMbMaxStore(ByteUtil.bytesToInt(tempMaxLocalStoreSizeData));
    }
    
    /**
     * A two-byte field at offset 18.
     */
    private static void parseDatabaseTableMaxNumber(byte[] unZipData, int offset, CfgObject cfgVo) {
        byte[] tempDatabaseTableMaxNumberData =  new byte[CFG_MAX_DATABASE_TABLE_COUNT];
        System.arraycopy(unZipData, offset, tempDatabaseTableMaxNumberData, 0, tempDatabaseTableMaxNumberData.length);
        cfgVo.setMaxTableNumber(ByteUtil.bytesToInt(tempDatabaseTableMaxNumberData));
    }
    
    /**
     * A two-byte field at offset 20.
     */
    private static void parseAppEventCountWhenCheckUpload(byte[] unZipData, int offset, CfgObject cfgVo) {
        byte[] tempAppEventCountWhenCheckUploadData =  new byte[CFG_APP_EVENT_COUNT_WHEN_CHECK_UPLOAD];
        System.arraycopy(unZipData, offset, tempAppEventCountWhenCheckUploadData, 0, tempAppEventCountWhenCheckUploadData.length);
        cfgVo.setAppEventCountWhenCheckUpload(ByteUtil.bytesToInt(tempAppEventCountWhenCheckUploadData));
    }
    
    /**
     * A one-byte field at offset 22, stored as an int flag.
     */
    private static void parseStatisticsActivityEnabled(byte[] unZipData, int offset, CfgObject cfgVo) {
        byte[] tempStatisticsActivityEnabledData =  new byte[CFG_ENABLE_STATISTICS_ACTIVITY];
        System.arraycopy(unZipData, offset, tempStatisticsActivityEnabledData, 0, tempStatisticsActivityEnabledData.length);
        cfgVo.setEnableStatisticsActivity(ByteUtil.bytesToInt(tempStatisticsActivityEnabledData));
    }
}
