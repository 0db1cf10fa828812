/*
 * Holds the short string keys for protocol fields: identity, network, location, session, event and
 * hardware values. All 56 values are distinct, so no two fields share a key. Most keys are two
 * letters, but some are longer, so key length is not fixed.
 */
package com.obtatec.zaltavia.statistics.ota.business;

public class ProtocalKeyDefine {
    public static final String KEY_MD5 = "md5";
    public static final String KEY_PACKAGE_NAME = "pn";
    public static final String KEY_APPID = "ai";
    public static final String KEY_CHANNEL_ID = "ci";
    public static final String KEY_IP = "ip";
    public static final String KEY_RESOLUTION_HIGH = "rh";
    public static final String KEY_RESOLUTION_WIDTH = "rw";
    public static final String KEY_SDK_VERSION = "kv";// K SDK,V Version
    public static final String KEY_APPLICATION_VERSION = "av";
    public static final String KEY_OPERATION_NET = "on";
    public static final String KEY_UPLOAD_NET = "un";// 上传的时候的网络类型
    public static final String KEY_ERROR_NUMBER = "en";
    public static final String KEY_FIRST_LAUNCH = "fl";
    public static final String KEY_USER_ID = "uid";
    public static final String KEY_SESSION_ID = "si";
    public static final String KEY_MAC = "ma";
    public static final String KEY_WIFI_MAC = "wm";
    public static final String KEY_IMEI = "im";
    public static final String KEY_ANDROID_ID = "ad";
    public static final String KEY_MODEL = "cm";
    public static final String KEY_IS_CONNECTED = "ic";
    public static final String KEY_TELECOM_TYPE = "tt";
    public static final String KEY_TIME_ZONE = "tz";
    public static final String KEY_SDCARD = "sd";
    public static final String KEY_REFER = "re";
    public static final String KEY_OPERATORA = "oa";
    public static final String KEY_OPERATORB = "ob";
    
    public static final String KEY_ERROR_CONTENT = "ec"; // content
    public static final String KEY_BASESTATION_INFO = "bi"; // baseInfo
    /**
     * "gps", "imsi1" and "imsi2" are among the keys longer than two letters, along with "md5",
     * "uid", "apn" and "ras".
     */
    public static final String KEY_GPS_INFO = "gps"; // gpsInfo
    public static final String KEY_IMSI1 = "imsi1";
    public static final String KEY_IMSI2 = "imsi2";

    public static final String KEY_ADDRESS = "ar";//Address

    public static final String KEY_INTERVAL = "in"; // interval
    public static final String KEY_REAL_TIME = "rt"; // realTime
    public static final String KEY_SCREEN_SIZE = "ss"; // screenSize
    public static final String KEY_HASHCODE = "hc"; // hashcode
    public static final String KEY_ACTIVITY_NAME = "an"; // activityName
    public static final String KEY_DURATION = "du";
    public static final String KEY_EVENT_ID = "ei";
    public static final String KEY_EVENT_LABEL = "el";
    public static final String KEY_ACCOUNT = "ac";
    public static final String KEY_UPLOAD_TIME = "ut";
    public static final String KEY_EVENT_TIME = "et";
    public static final String KEY_APPLICATION_NAME = "apn";//Application name
    /**
     * The hardware keys from here down use short protocol keys. DeviceInfoPreference stores
     * similarly named values under long local names, for example "cpu_core_count" versus "cc" and
     * "ram_memory" versus "ras".
     */
    public static final String KEY_BACK_CAMERA_PIXEL = "bp"; //Back camera pixel
    public static final String KEY_FRONT_CAMERA_PIXEL = "fp"; //Front camera pixel
    public static final String KEY_BATTERY_MAX_VOL = "bv"; //Battery max voltage
    public static final String KEY_CPU_CORE_COUNT = "cc"; // CPU, number of cores
    public static final String KEY_CPU_FREQ = "cf"; // CPU frequency
    /**
     * The RAM key "ras" and the ROM key "rs" differ by one letter, so they are easy to swap.
     */
    public static final String KEY_RAM_TOTAL_SIZE = "ras"; // RAM total size
    public static final String KEY_ROM_TOTAL_SIZE = "rs"; // ROM total size
    public static final String KEY_SYSTEM_VERSION = "sv"; // Android version
	public static final String KEY_MODEL_SOFTWARE_VERSION = "mv"; //Model software version
	public static final String KEY_ROM_VERSION = "rv"; // ROM version
	public static final String KEY_EVENT_MAP = "em";
}
