/*
 * Keeps upload bookkeeping in one preference file: the mobile-data bytes uploaded today, the last
 * upload and app-list collection times, the stored IMEI, the session interval and a first-init
 * marker. Each getter reads with a fixed default. The daily byte counter resets by date: it reads
 * as zero once its stored timestamp is no longer today.
 */
package com.zaltavia.statistics.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltavia.statistics.projecttype.ProjectManager;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.SdkLogger;

/**
 * Process-wide store over the "zaltavia_sdk_pre" file. One shared editor is reused, and every write
 * commits synchronously.
 */
public class UploadPreferences {
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * Lazy singleton with a double check: getInstance reads without locking, and createInstance
	 * checks again under the class lock. The context of the first call is used, and later contexts
	 * are ignored.
	 */
	private static volatile UploadPreferences instance = null;

	private UploadPreferences(Context context) {
		this.prefs = context.getSharedPreferences("zaltavia_sdk_pre", Context.MODE_PRIVATE);
		this.editor = prefs.edit();
	}

	private synchronized static void createInstance(Context context) {
		if (instance == null) {
			instance = new UploadPreferences(context);
		}
	}

	public static UploadPreferences getInstance(Context context) {
		if (instance == null) {
			createInstance(context);
		}
		return instance;
	}

	/**
	 * 获取当天通过手机网络实际上传的流量大小
	 *
	 * @return 当天通过手机网络实际上传的流量大小
	 */
	public int getUploadedSizeByGprsToday() {
		// The stored byte count is returned only while its last write was today; otherwise 0 is
		// returned and the old count is ignored.
		long lastTime = prefs.getLong("upload_by_gprs_time", 0);
		
		if(CommonUtils.isToday(lastTime)){
			return prefs.getInt("uploaded_bytes_today", 0);	
		}
		return 0;
	}

	/**
	 * Adds to today's total and stamps the current time, so the day rolls over on the first write
	 * of a new day. Example: 300 bytes saved today plus 200 stores 500. If the last write was
	 * yesterday, the saved value reads as 0 and 200 is stored.
	 */
	public void addUploadedSizeByGprsToday(int uploadSize) {
		int savedUploadSize = getUploadedSizeByGprsToday();
		uploadSize += savedUploadSize;
		final String methodName = "updateUploadedSizeByGprsToday";
		SdkLogger.logDebugForced(SdkLogger.buildCallerLabel(methodName)+
				" save gprs size = " +uploadSize);
		editor.putInt("uploaded_bytes_today", uploadSize);
		
		long now = System.currentTimeMillis();
		editor.putLong("upload_by_gprs_time", now);
		editor.commit();
	}

	/**
	 * 记录上一次上传的时间
	 */
	public long getPreviousUploadTime() {
		return prefs.getLong("time_previous_upload", 0);
	}

	public void setPreviousUploadTime(long time) {
		editor.putLong("time_previous_upload", time);
		editor.commit();
	}
    /**
     * 记录上一次采集的应用列表的时间
     */
	public long getAppListGetTime() {
		return prefs.getLong("applist_get_time", 0);
	}

	public void setAppListGetTime(long time) {
		editor.putLong("applist_get_time", time);
		editor.commit();
	}
	
	public void setImei(String imei){
		editor.putString("key_imei" , imei);
		editor.commit();
	}
	
	public String getImei(){
		// Null until setImei has stored a value.
		return prefs.getString("key_imei", null);
	}
	
	public void setSessionIntervalTime(long newValue){
		editor.putLong("zaltavia_key_session_interval_time" , newValue);
		editor.commit();
	}
	
	public long getSessionIntervalTime(){
		// With nothing stored, falls back to the ProjectManager interval.
		return prefs.getLong("zaltavia_key_session_interval_time", ProjectManager.getInstance().getSessionIntervalTime());
	}
	
	public boolean isFirstInit(){
		// Tests only whether the key is present, so any stored value, even false, counts as not
		// first.
		return !prefs.contains("zaltavia_key_is_not_first_init");
	}
	
	public void markNotFirstInit(){
		editor.putBoolean("zaltavia_key_is_not_first_init", true);
		editor.commit();
	}
}
