/*
 * Daily mobile upload totals are stored together with the time of the last save.
 * getUploadedSizeByGprsToday returns 0 once that time is no longer today, so the total restarts
 * each day. saveUploadedSizeByGprsToday adds to the current day's total. UploadService reads the
 * total for its quota check, and ZaltaViaApplication reads the last upload time for its ten-minute
 * gap.
 */
package com.obtatec.zaltavia.statistics.ota.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.Utils;

/**
 * Process-wide singleton over "zaltavia_local_pre" that holds daily mobile upload totals, the last
 * public info MD5 and timestamps. It keeps the context passed on the first call.
 */
public class PreferenceOperator {
	
	public static final String PREFERENCE_ANME = "zaltavia_local_pre";
	private static final String KEY_UPLOADED_SIZE_BY_GPRS_TODAY = "uploaded_size_by_gprs_today";
    private static final String KEY_UPLOADED_BY_GPRS_TIME = "uploaded_by_gprs_time";
    private static final String KEY_PUBLIC_INFO_MD5 = "public_info_md5";
    private static final String KEY_UPLOADED_TIME = "uploaded_time";
    private static final String KEY_LAST_CHECK_ROOT_TIME = "last_check_root_time";
	
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;
	
	private static PreferenceOperator sInstance;
	
	private PreferenceOperator(final Context context){
		mPreferences = context.getSharedPreferences(PREFERENCE_ANME, Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
	}
	
	/**
	 * Synchronized, so two threads making the first call at once still get one instance.
	 */
	public synchronized static PreferenceOperator getInstance(final Context context){
		if(sInstance == null){
			sInstance = new PreferenceOperator(context);
		}
		return sInstance;
	}
	
	/**
     * 保存本次上传的大小。
     */
    public void saveUploadedSizeByGprsToday(final int uploadedSize) {
        int size = getUploadedSizeByGprsToday();
        // Example: if 3000 was saved earlier today and 500 is passed, 3500 is stored. If the 3000
        // was saved yesterday, the getter returns 0, so 500 is stored and the total starts over.
        if (size != 0) {
            size = size + uploadedSize;
            LogUtils.logd("PreferenceOperator", LogUtils.getMethodName() + " save gprs size = " + size);
            mEditor.putInt(KEY_UPLOADED_SIZE_BY_GPRS_TODAY, size);
        } else {
            LogUtils.logd("PreferenceOperator", LogUtils.getMethodName() + " save gprs size = " + uploadedSize);
            mEditor.putInt(KEY_UPLOADED_SIZE_BY_GPRS_TODAY, uploadedSize);
        }
        // Stamping the time on every save is what keeps the total counted as today's.
        final long currentTime = System.currentTimeMillis();
        mEditor.putLong(KEY_UPLOADED_BY_GPRS_TIME, currentTime);
        mEditor.commit();
    }
    
    /**
     * 获取已经上传的数据的大小。
     */
    public int getUploadedSizeByGprsToday() {
        final long time = mPreferences.getLong(KEY_UPLOADED_BY_GPRS_TIME, 0);
        boolean isDateToday = Utils.isDateToday(time);
        return isDateToday ? mPreferences.getInt(KEY_UPLOADED_SIZE_BY_GPRS_TODAY, 0) : 0;
    }
    
    public String getLastPublicInfoMd5() {
        // Returns an empty string when nothing was saved.
        return mPreferences.getString(KEY_PUBLIC_INFO_MD5, "");
    }
    
    public void savePublicInfoMd5(String md5) {
        mEditor.putString(KEY_PUBLIC_INFO_MD5, md5);
        mEditor.commit();
    }
    
    public long getLastUploadTime() {
        // Returns 0 when never set. setUploadTime stores the current wall-clock time under this
        // key.
        return mPreferences.getLong(KEY_UPLOADED_TIME, 0);
    }

    public void setUploadTime() {
        mEditor.putLong(KEY_UPLOADED_TIME, System.currentTimeMillis());
        mEditor.commit();
    }

    public long getLastCheckRootTime() {
        return mPreferences.getLong(KEY_LAST_CHECK_ROOT_TIME, 0);
    }

    public void setLastCheckRootTime(long time) {
        mEditor.putLong(KEY_LAST_CHECK_ROOT_TIME, time);
        mEditor.commit();
    }
}
