/*
 * Each value has a get and save pair on one key. Every save uses the single Editor created in the
 * constructor and calls commit, which writes synchronously, so the value is stored when the save
 * returns.
 */
package com.obtatec.zaltavia.statistics.ota.business;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Caches device hardware values in the private "zaltavia_device_pre" preferences. Every getter
 * returns the caller's default when its key has never been saved.
 */
public class DeviceInfoPreference {
	
	private static final String PRE_NAME = "zaltavia_device_pre";
	
	private static final String KEY_CPU_CORE_COUNT = "cpu_core_count";
	private static final String KEY_CPU_FREQUENCY = "cpu_freq";
	private static final String KEY_RAM_MEMORY = "ram_memory";
	private static final String KEY_ROM_TOTAL_SIZE = "rom_total_size";
	private static final String KEY_FRONT_CAMERA_PIXEL = "front_camera_pixel";
	private static final String KEY_BACK_CAMERA_PIXEL = "back_camera_pixel";
	private static final String KEY_BATTERY_MAX_VOL = "battery_max_vol";
	
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	
	
	public DeviceInfoPreference(final Context context){
		// MODE_PRIVATE limits the file to this app.
		mSharedPreferences = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
	}
	
	public int getCpuCoreCount(int defaultValule){
		// Each key has a fixed type: CPU values and battery voltage are ints, RAM and ROM sizes
		// are strings, and camera pixels are longs. Reading a key with a getter of another type
		// makes SharedPreferences throw ClassCastException.
		return mSharedPreferences.getInt(KEY_CPU_CORE_COUNT, defaultValule);
	}
	
	/**
	 * Writes the same key that getCpuCoreCount reads.
	 */
	public void saveCpuCount(int cpuCoreCount){
		mEditor.putInt(KEY_CPU_CORE_COUNT, cpuCoreCount);
		mEditor.commit();
	}
	
	public int getCpuFreq(int defaultValule){
		return mSharedPreferences.getInt(KEY_CPU_FREQUENCY, defaultValule);
	}
	
	public void saveCpuFrequency(int cpuFrequency){
		mEditor.putInt(KEY_CPU_FREQUENCY, cpuFrequency);
		mEditor.commit();
	}
	
	public String getRamMemory(String defaultValule){
		return mSharedPreferences.getString(KEY_RAM_MEMORY, defaultValule);
	}
	
	public void saveRamMemory(String ramMemory){
		mEditor.putString(KEY_RAM_MEMORY, ramMemory);
		mEditor.commit();
	}
	public String getRomTotalSize(String defaultValule){
		return mSharedPreferences.getString(KEY_ROM_TOTAL_SIZE, defaultValule);
	}
	
	public void saveRomTotalSize(String romTotalSize){
		mEditor.putString(KEY_ROM_TOTAL_SIZE, romTotalSize);
		mEditor.commit();
	}
	
	/**
	 * The default is returned only when nothing was saved, so a saved 0 comes back as 0.
	 */
	public long getFrontCameraPixel(long defaultValule){
		return mSharedPreferences.getLong(KEY_FRONT_CAMERA_PIXEL, defaultValule);
	}
	
	public void saveFrontCameraPixel(long pixel){
		mEditor.putLong(KEY_FRONT_CAMERA_PIXEL, pixel);
		mEditor.commit();
	}
	
	public long getBackCameraPixel(long defaultValule){
		return mSharedPreferences.getLong(KEY_BACK_CAMERA_PIXEL, defaultValule);
	}
	
	public void saveBackCameraPixel(long pixel){
		mEditor.putLong(KEY_BACK_CAMERA_PIXEL, pixel);
		mEditor.commit();
	}
	
	public int getBatteryMaxVol(int defaultValule){
		return mSharedPreferences.getInt(KEY_BATTERY_MAX_VOL, defaultValule);
	}
	
	public void saveBatteryMaxVol(int maxVol){
		mEditor.putInt(KEY_BATTERY_MAX_VOL, maxVol);
		mEditor.commit();
	}
	
}
