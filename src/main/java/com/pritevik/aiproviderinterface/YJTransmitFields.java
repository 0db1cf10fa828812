package com.pritevik.aiproviderinterface;

/**
 * A class which defines some keys of the transmitted field map.
 *
 */
public class YJTransmitFields {
    /**app id to identify current application instance */
    public static final String APP_ID = "app_id";
    /**
     * Key for the version of the reporting application.
     */
    public static final String APP_VERSION = "app_version";
    public static final String CHANNEL_ID = "channel_id";
    public static final String NETWORK_TYPE = "network_type";
    /**
     * Constant name and stored key differ: the key is "is_launch".
     */
    public static final String IS_FIRST_LAUNCH = "is_launch";
    /**package name in current device*/
    public static final String PACKAGE_NAME = "package_name";
    /** background time span */
    public static final String INTERVAL = "interval";
    /** how long this activity has lasted */
    public static final String DURATION = "duration";

    /**
     * Key for the time at which the event happened.
     */
    public static final String OCCUR_TIME = "occur_time";

    /**
     * Keys describing the event subject, its referrer, an address and connection state.
     */
    public static final String NAME = "name";
    public static final String REFER = "refer";
    public static final String ADDRESS = "address";
    public static final String IS_CONNECTED = "is_connected";

    /** gps info queried from device*/
    public static final String GPS_INFO = "gps_info";
    /** basic station info */
    public static final String BASE_STATION_INFO = "base_station_info";
    /** sdk version */
    public static final String KEY_SDK_VERSION = "key_sdk_version";
    /** mobile phone model */
    public static final String KEY_MODEL = "key_model";
    /** mobile phone imei */
    public static final String KEY_IMEI = "key_imei";
    /** session id to identify current activity instace  */
    public static final String SESSION_ID = "session_id";
    /**
     * Keys for an md5 value, an error text stored under "message", a realtime marker and a nested
     * parameter map.
     */
    public static final String MD5_CODE = "md5_code";
    public static final String ERROR_MESSAGE = "message";
    public static final String REALTIME = "realtime";
    public static final String PARA_MAP = "para_map";
    /** event id */
    public static final String EVENT_ID = "event_id";
    /**
     * Keys that qualify an event id with a label and a repeat marker.
     */
    public static final String EVENT_LABEL = "event_label";
    public static final String REPEAT = "repeat";
    /** MAC address of Wifi hot spot*/
    public static final String WIFI_HOT_SPOT_MAC = "wifi_hot_spot_mac";
}
