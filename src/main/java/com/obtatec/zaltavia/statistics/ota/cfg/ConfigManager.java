/*
 * Holds the upload and storage configuration as a CfgObject backed by SharedPreferences. The
 * constructor loads every key into mCfgObject, falling back per key to fixed defaults or to
 * ProjectConfigSingleton. updateLocalCfg runs UpdateCfgJob with the current version; its success
 * callback replaces the in-memory object and persists every field, while failure leaves both
 * untouched. getInstance is a synchronized singleton, and destroy drops the instance so the next
 * getInstance reloads from preferences.
 */
package com.obtatec.zaltavia.statistics.ota.cfg;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtatec.zaltavia.statistics.ota.business.callback.RequestSynCfgCallback;
import com.obtatec.zaltavia.statistics.ota.job.UpdateCfgJob;
import com.obtatec.zaltavia.statistics.ota.projecttype.ProjectConfigSingleton;

public class ConfigManager {
	protected static final String TAG = "ConfigManager";
	private static ConfigManager sConfigManager;
	private static final String PREFERENCE_NAME = "zaltavia_apk_cfg";

	private static final String KEY_CFG_VER_NUMBER = "cfg_ver_num";
	private static final String KEY_CFG_WIFI_MAX_UPLOAD_SIZE_ONCE = "cfg_wifi_max_upload_size_once";
	private static final String KEY_CFG_WIFI_MIN_UPLOAD_SIZE_ONCE = "cfg_wifi_min_upload_size_once";
	private static final String KEY_CFG_GPRS_MIN_UPLOAD_ONCE = "cfg_gprs_min_upload_size_once";
	private static final String KEY_CFG_GPRS_MAX_UPLOAD_SIZE = "cfg_gprs_max_upload_size";
	private static final String KEY_CFG_TABLE_MAX_NUMBER = "cfg_table_max_number";
	private static final String KEY_CFG_APPEVENT_COUNT_WHEN_CHECK_UPLOAD = "cfg_appevent_count_when_check_upload";
	private static final String KEY_CFG_ENABLE_STATISTICS_ACTIVITY = "cfg_enable_statistics_activity";
	private static final String KEY_CFG_MAX_DATABASE_STORE = "cfg_max_database_store";

	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;

	/**
	 * Once set, getLocalCfg returns this object without rereading preferences.
	 */
	CfgObject mCfgObject;

	private RequestSynCfgCallback mRequestSynCfgCallback = new RequestSynCfgCallback() {

		@Override
		public void onSynOk(CfgObject cfgObject) {
			// The in-memory object is replaced before saving, so getLocalCfg returns the new
			// values right away.
			mCfgObject = cfgObject;
			saveCfg(cfgObject);
		}

		@Override
		public void onSynFailed() {
		}
	};

	/**
	 * A single editor is reused for every save, and loading the config here guarantees mCfgObject
	 * is non-null before updateLocalCfg reads its version.
	 */
	private ConfigManager(Context context) {
		mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		getLocalCfg();
	}

	/**
	 * The context is used only on first creation; later calls ignore it.
	 */
	public synchronized static ConfigManager getInstance(Context context) {
		if (sConfigManager == null) {
			sConfigManager = new ConfigManager(context);
		}
		return sConfigManager;
	}

	public synchronized static void destroy() {
		sConfigManager = null;
	}

	public int getCfgVerNum() {
		// Returns 1 when no version has been saved yet.
		int defVal = 1;
		return mSharedPreferences.getInt(KEY_CFG_VER_NUMBER, defVal);
	}

	/**
	 * run() is called directly, so the job starts on the caller's thread rather than on a new one.
	 */
	public void updateLocalCfg() {
		new UpdateCfgJob(mRequestSynCfgCallback, mCfgObject.getVersionNum())
				.run();
	}

	/**
	 * All nine keys go out in one commit, so the stored version and values change together.
	 */
	final void saveCfg(CfgObject cfgObject) {
		mEditor.putInt(KEY_CFG_VER_NUMBER, cfgObject.getVersionNum());
		mEditor.putInt(KEY_CFG_WIFI_MIN_UPLOAD_SIZE_ONCE,
				cfgObject.getMinWifiUploadSize());
		mEditor.putInt(KEY_CFG_WIFI_MAX_UPLOAD_SIZE_ONCE,
				cfgObject.getMaxWifiUploadSize());
		mEditor.putInt(KEY_CFG_GPRS_MIN_UPLOAD_ONCE,
				cfgObject.getMinGprsUploadSize());
		mEditor.putInt(KEY_CFG_GPRS_MAX_UPLOAD_SIZE,
				cfgObject.getMaxGprsUploadSize());
		mEditor.putInt(KEY_CFG_TABLE_MAX_NUMBER,
				cfgObject.getMaxTableNumber());
		mEditor.putInt(KEY_CFG_APPEVENT_COUNT_WHEN_CHECK_UPLOAD,
				cfgObject.getAppEventCountWhenCheckUpload());
		mEditor.putInt(KEY_CFG_ENABLE_STATISTICS_ACTIVITY,
				cfgObject.getEnableStatisticsActivity());
		mEditor.putInt(KEY_CFG_MAX_DATABASE_STORE,
				cfgObject.getMbMaxStore());
		mEditor.commit();
		
	}

	public CfgObject getLocalCfg() {
		// Values are read from preferences only the first time; later calls reuse the cached
		// object.
		if (mCfgObject != null) {
			return mCfgObject;
		} else {
			mCfgObject = new CfgObject();
			mCfgObject.setVersionNum(getCfgVerNum());
			mCfgObject
					.setAppEventCountWhenCheckUpload(getAppeventCountWhenCheckUpload());
			mCfgObject.setEnableStatisticsActivity(getEnableStatisticsActivity());
			mCfgObject.setMaxGprsUploadSize(getGprsMaxUploadSize());
			mCfgObject.setMinGprsUploadSize(getGprsMinUploadSizeOnce());
			mCfgObject.setMaxWifiUploadSize(getWifiMaxUploadSizeOnce());
			mCfgObject.setMinWifiUploadSize(getWifiMinUploadSizeOnce());
			mCfgObject.setMaxTableNumber(getDatabaseTableMaxNumber());
			mCfgObject.setMbMaxStore(getMaxDatabaseStore());
		}
		return mCfgObject;
	}

	private int getMaxDatabaseStore() {
		// Returns 5 when no value has been saved.
		int defVal = 5;
		return mSharedPreferences.getInt(
				KEY_CFG_MAX_DATABASE_STORE, defVal);
	}

	private int getWifiMaxUploadSizeOnce() {
		// Upload size defaults come from ProjectConfigSingleton, so they can differ by project
		// until a synced config is saved.
		int defVal = ProjectConfigSingleton.getInstance().getWifiMaxUploadFlow();
		return mSharedPreferences.getInt(
				KEY_CFG_WIFI_MAX_UPLOAD_SIZE_ONCE, defVal);
	}

	private int getWifiMinUploadSizeOnce() {
		int defVal = ProjectConfigSingleton.getInstance().getWifiMinUploadFlow();
		return mSharedPreferences.getInt(
				KEY_CFG_WIFI_MIN_UPLOAD_SIZE_ONCE, defVal);
	}

	private int getGprsMinUploadSizeOnce() {
		int defVal = ProjectConfigSingleton.getInstance().getGprsMinUploadFlow();
		return mSharedPreferences.getInt(
				KEY_CFG_GPRS_MIN_UPLOAD_ONCE, defVal);
	}

	private int getGprsMaxUploadSize() {
		int defVal = ProjectConfigSingleton.getInstance().getGprsMaxUploadFlow();
		return mSharedPreferences.getInt(
				KEY_CFG_GPRS_MAX_UPLOAD_SIZE, defVal);
	}

	private int getDatabaseTableMaxNumber() {
		// Returns 5000 when no value has been saved.
		int defVal = 5000;
		return mSharedPreferences.getInt(
				KEY_CFG_TABLE_MAX_NUMBER, defVal);
	}

	private int getAppeventCountWhenCheckUpload() {
		int defVal = ProjectConfigSingleton.getInstance().getAppEventCountWhenCheckUpload();
		return mSharedPreferences.getInt(KEY_CFG_APPEVENT_COUNT_WHEN_CHECK_UPLOAD, defVal);
	}

	private int getEnableStatisticsActivity() {
		// Returns 0 when no value has been saved.
		int defVal = 0;
		return mSharedPreferences.getInt(KEY_CFG_ENABLE_STATISTICS_ACTIVITY, defVal);
	}

}
