/*
 * Reads the user-improvement state by reflection, calling a static getInt(ContentResolver, String,
 * int) on a settings class loaded by name, with key "user_experience" and default -1. A result of
 * 1 means enabled and 0 means disabled. Any other value or any reflection failure throws, which
 * isUserImprovementSwitchHere reports as false.
 */
package com.obtatec.zaltavia.statistics.ota.business;

import android.content.ContentResolver;
import android.content.Context;

import com.obtatec.zaltavia.statistics.ota.util.LogUtils;

public class SettingUserImprovementSwitch extends UserImprovementSwitch {
	private final static String TAG = SettingUserImprovementSwitch.class.getSimpleName();
	public SettingUserImprovementSwitch(Context context) {
		super(context);
	}

	@Override
	public boolean isUserImprovementSwitchHere() {
		try {
			getUserImprovementState();
		} catch (Exception e) {
			LogUtils.logeForce(e);
			return false;
		}
		return true;
	}

	@Override
	protected boolean getUserImprovementState() {
		try {
			Class<?> settingsClass = Class.forName("amigo.provider.AmigoSettings");
			Object obj = settingsClass.getMethod("getInt", ContentResolver.class, String.class, int.class).
					invoke(settingsClass, mContext.getContentResolver(), "user_experience", -1);
			int state = (Integer) obj;
			LogUtils.logdForce("getUserImprovementState=" + state);
			if(state == 0){
				return false;
			}else if(state == 1){
				return true;
			}
		} catch (final Exception e) {
			LogUtils.logeForce(e);
		}
		throw new RuntimeException("can not get state from setting");
	}

}
