/*
 * Gives typed access to four stored device facts: CPU core count, RAM, ROM total size and battery
 * max value. The values last across process restarts. Setters go through one editor made in the
 * constructor and commit synchronously, so a value is on disk when its setter returns.
 */
package com.zaltavia.statistics.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cache of device facts in "zaltavia_device_pre". Each getter returns the caller's default until a
 * value has been set.
 */
public class DevicePreferences {
	private SharedPreferences prefs;
	/**
	 * Reused by every setter; each write is committed at once rather than batched with others.
	 */
	private SharedPreferences.Editor editor;

	public DevicePreferences(Context context) {
		this.prefs = context.getSharedPreferences("zaltavia_device_pre", Context.MODE_PRIVATE);
		this.editor = prefs.edit();
	}
	
	public int getCpuCoreCount(int defaultValue){
		return prefs.getInt("cpu_core_count", defaultValue);
	}
	
	public void setCpuCoreCount(int count){
		editor.putInt("cpu_core_count", count);
		editor.commit();
	}
	
	public String getRamMemory(String defaultValue){
		return prefs.getString("ram_memory", defaultValue);
	}
	
	public void setRamMemory(String ram){
		editor.putString("ram_memory", ram);
		editor.commit();
	}
	
	public String getRomTotalSize(String defaultValue){
		return prefs.getString("rom_total_size", defaultValue);
	}
	
	public void setRomTotalSize(String size){
		editor.putString("rom_total_size", size);
		editor.commit();
	}
	
	public int getBatteryMaxVol(int defaultValue){
		return prefs.getInt("battery_max_vol", defaultValue);
	}
	
	public  void setBatteryMaxVol(int capacity){
		editor.putInt("battery_max_vol", capacity);
		editor.commit();
	}
}
