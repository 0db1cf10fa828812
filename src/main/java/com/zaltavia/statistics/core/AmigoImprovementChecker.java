/*
 * Reads the user-experience setting through reflection on the platform settings class and turns it
 * into a boolean: 1 means enabled and 0 means disabled. Any other value, including the default -1
 * for a missing setting, and any reflection failure, ends in a RuntimeException.
 * checkImprovementEnabled turns that exception into false without logging it.
 */
package com.zaltavia.statistics.core;

import android.content.ContentResolver;
import android.content.Context;

import com.zaltavia.statistics.util.SdkLogger;

import java.lang.reflect.Method;

public class AmigoImprovementChecker extends ImprovementChecker{

	private static final String logTag = AmigoImprovementChecker.class.getSimpleName();
	public AmigoImprovementChecker(Context context) {
		super(context);
	}

	public boolean checkImprovementEnabled() {
		boolean result;
		try {
			result = this.readImprovementState();
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * 通过反射调用AmigoSettings接口获取用户体验计划开关状态，值返回状态。
	 */
	@Override
	protected boolean readImprovementState() {
		final String amigoSetting = "user_experience";
		final int defaultValue = -1;
		final int enabledValue = 1;
		final int disabledValue = 0;
		final String amigoSettingClassName = "amigo.provider.AmigoSettings";
		final String getIntMethodName = "getInt";
		Class amigoSettingsClass;
		try {
			amigoSettingsClass = Class.forName(amigoSettingClassName);
			Method getMethod = amigoSettingsClass.getMethod(getIntMethodName, ContentResolver.class, String.class, int.class);
			int state = (Integer) getMethod.invoke(amigoSettingsClass, this.context.getContentResolver(), amigoSetting, defaultValue);
			if(state == disabledValue){
				return false;
			}else if(state == enabledValue){
				return true;
			}
		} catch (Exception e) {
			SdkLogger.logDebug(logTag, "getImprovementStateFromSetting() "+ e.toString());
		}
		// Reached for any state other than 0 or 1, and after a caught failure has been logged.
		throw new RuntimeException("can not get state from setting");
	}
}
