/*
 * Holds the column names, database file name, schema version and table names shared by the
 * database classes.
 */
package com.obtatec.zaltavia.statistics.ota.database;

public class DBFields {
	/**
	 * Row id column; BaseTableOperator also writes _id literally into its ordering and deletion
	 * SQL.
	 */
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String OCCUR_TIME = "occur_time";
	public static final String EVENT_ID = "event_id";
	public static final String SESSION_ID = "session_id";
	public static final String REFER = "refer";
	public static final String REPEAT = "repeat";
	public static final String CHANNEL_ID = "channel_id";
	public static final String DURATION = "duration";
	public static final String EVENT_LABEL = "event_label";
	public static final String REALTIME = "realtime";
	public static final String PACKAGE_NAME = "package_name";
	public static final String APP_ID = "app_id";
	public static final String APP_VERSION = "app_version";
	public static final String IS_FIRST_LAUNCH = "is_launch";
	public static final String IS_CONNECTED = "is_connected";
	public static final String INTERVAL = "interval";
	public static final String ERROR_MESSAGE = "message";
	public static final String MD5_CODE = "md5_code";
	public static final String PARA_MAP = "para_map";
	public static final String NETWORK_TYPE = "network_type";
	/**
	 * WIFI_HOT_SPOT_MAC and BASE_STATION_INFO are added to every table by the version 1 to 2
	 * migration, and GPS_INFO and ADDRESS by the 2 to 3 migration.
	 */
	public static final String WIFI_HOT_SPOT_MAC = "wifi_hot_spot_mac";
	public static final String BASE_STATION_INFO = "base_station_info";
	public static final String GPS_INFO = "gps_info";
	public static final String ADDRESS = "address";
	
	public static final String DB_NAME = "rom_statistics.db";
	/**
	 * onUpgrade only migrates up to version 3, so a higher version given to DatabaseHelper gets no
	 * column changes, only onCreate.
	 */
	public static final int VERSION = 3;

	/**
	 * These four names are the list DatabaseHelper.getTableArray uses for migrations and drops.
	 */
	public static final String TB_NAME_ACTIVITY = "activity";
	public static final String TB_NAME_APP_EVENT = "app_event";
	public static final String TB_NAME_SESSION = "session";
	public static final String TB_NAME_ERROR_REPORT = "error_report";
}
