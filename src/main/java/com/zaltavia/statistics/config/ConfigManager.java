/*
 * Holds the statistics SDK's upload and storage limits as one process-wide ConfigData, built at
 * first use from SharedPreferences with defaults taken from ProjectManager or from fixed numbers.
 * requestConfig hands the current version to CfgRequestJob. On success, ConfigManagerCallback
 * swaps in the new data, notifies the listener and writes every field back to the same preference
 * keys, so the next process start loads it. The config and listener fields are package-visible so
 * that callback can reach them.
 */
package com.zaltavia.statistics.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltavia.statistics.callback.ConfigCallback;
import com.zaltavia.statistics.projecttype.ProjectManager;
import com.zaltavia.statistics.task.CfgRequestJob;

public class ConfigManager {

	/**
	 * Lazily created singleton. It is volatile so the unsynchronized null check in getInstance
	 * sees a fully built object.
	 */
	private static volatile ConfigManager instance;

	/**
	 * Replaced wholesale by ConfigManagerCallback on success. It is volatile so readers on other
	 * threads see the new reference.
	 */
	volatile ConfigData config;
	private ConfigCallback callback = new ConfigManagerCallback(this);
	ConfigListener listener;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Only the Context passed on the very first getInstance call is used; later contexts are
	 * ignored.
	 */
	private ConfigManager(Context context) {
		preferences = context.getSharedPreferences("zaltavia_config", Context.MODE_PRIVATE);
		editor = preferences.edit();
		loadConfig();
	}

	private static synchronized void initInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context);
		}
	}

	/**
	 * Double-checked locking: once the instance exists, this path skips synchronization, and
	 * initInstance rechecks under the lock.
	 */
	public static ConfigManager getInstance(Context context) {
		if (instance == null) {
			initInstance(context);
		}
		return instance;
	}

	/**
	 * 配置文件版本号(默认或获取到的数量)
	 */
	public int getVersionNum() {
		// Defaults to 1 until a fetched config has been saved.
		return preferences.getInt("cfg_ver_num", 1);
	}

	/**
	 * 远程请求获取配置文件
	 */
	public void requestConfig() {
		// The version sent is the one held in memory, not re-read from preferences. run() is
		// called directly, so the job executes on the caller's thread.
		CfgRequestJob cfgRequestJob = new CfgRequestJob(callback, config.getVersion());
		cfgRequestJob.run();
	}

	/**
	 * 保存配置信息
	 */
	void saveConfig(ConfigData config) {
		// Each key must match the one its getter reads in loadConfig, or a restart would fall back
		// to defaults.
		editor.putInt("cfg_ver_num", config.getVersion());
		editor.putInt("cfg_min_flow_upload_once_wifi", config.getWifiMinFlowUpload());
		editor.putInt("cfg_wifi_max_upload_size", config.getWifiMaxUploadSize());
		editor.putInt("cfg_min_flow_upload_once_mobile", config.getMobileMinFlowUpload());
		editor.putInt("cfg_gprs_max_upload_size", config.getGprsMaxUploadSize());
		editor.putInt("cfg_table_max_number", config.getTableMaxNumber());
		editor.putInt("cfg_appevent_count_when_check_upload", config.getAppEventCountWhenCheckUpload());
		editor.putInt("cfg_enable_statistics_activity", config.getEnableStatisticsActivity());
		editor.putInt("cfg_max_database_store", config.getMaxDatabaseStore());
		// commit() writes synchronously, so the values are persisted before onSuccess returns.
		editor.commit();
	}

	/**
	 * 加载配置文件信息
	 */
	private void loadConfig() {
		// A fresh object is built from preferences, and unsaved keys take their defaults: for
		// example, table max 5000, max database store 5 and the activity flag 0.
		config = new ConfigData();
		config.setVersion(getVersionNum());
		config.setAppEventCountWhenCheckUpload(getAppEventCountWhenCheckUpload());
		config.setEnableStatisticsActivity(getEnableStatisticsActivity());
		config.setGprsMaxUploadSize(getGprsMaxUploadSize());
		config.setMobileMinFlowUpload(getMobileMinFlowUpload());
		config.setWifiMaxUploadSize(getWifiMaxUploadSize());
		config.setWifiMinFlowUpload(getWifiMinFlowUpload());
		config.setTableMaxNumber(getTableMaxNumber());
		config.setMaxDatabaseStore(getMaxDatabaseStore());
	}

	/**
	 * 获取配置信息
	 */
	public ConfigData getConfig() {
		return config;
	}

	/**
	 * 数据库最大存储数
	 */
	private int getMaxDatabaseStore() {
		return preferences.getInt("cfg_max_database_store", 5);
	}

	/**
	 * wifi最大上传流量
	 */
	private int getWifiMaxUploadSize() {
		return preferences.getInt("cfg_wifi_max_upload_size", ProjectManager.getInstance().getWifiMaxUploadFlow());
	}

	/**
	 * wifi上传最小流量
	 */
	private int getWifiMinFlowUpload() {
		return preferences.getInt("cfg_min_flow_upload_once_wifi", ProjectManager.getInstance().getWifiMinUploadFlow());
	}

	/**
	 * gprs网络最小上传流量
	 */
	private int getMobileMinFlowUpload() {
		return preferences.getInt("cfg_min_flow_upload_once_mobile", ProjectManager.getInstance().getGprsMinUploadFlow());
	}

	/**
	 * gprs网络最大上传流量
	 */
	private int getGprsMaxUploadSize() {
		return preferences.getInt("cfg_gprs_max_upload_size", ProjectManager.getInstance().getGprsMaxUploadFlow());
	}

	/**
	 * 每个表的数量
	 */
	private int getTableMaxNumber() {
		return preferences.getInt("cfg_table_max_number", 5000);
	}

	/**
	 * 检查上传时的APP事件数量
	 */
	private int getAppEventCountWhenCheckUpload() {
		return preferences.getInt("cfg_appevent_count_when_check_upload", ProjectManager.getInstance()
				.getAppEventCountWhenCheckUpload());
	}

	/**
	 * 是否启用activity统计
	 */
	private int getEnableStatisticsActivity() {
		return preferences.getInt("cfg_enable_statistics_activity", 0);
	}
}
