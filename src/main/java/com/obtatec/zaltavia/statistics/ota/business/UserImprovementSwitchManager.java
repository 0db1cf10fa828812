/*
 * Chooses at construction which improvement switch to trust: the settings-based switch if it is
 * present, otherwise the custom-provider switch if it is present, otherwise none. Queries go to
 * the chosen switch; with none, the answer is whether Utils reports a test environment. destroy
 * releases only the chosen switch.
 */
package com.obtatec.zaltavia.statistics.ota.business;

import android.content.Context;

import com.obtatec.zaltavia.statistics.ota.util.Utils;

public class UserImprovementSwitchManager {
	
	private UserImprovementSwitch mUserImprovementSwitch;
    
    public UserImprovementSwitchManager(Context context) {
        SettingUserImprovementSwitch settingUserImprovementSwitch = new SettingUserImprovementSwitch(
                context);
        if (settingUserImprovementSwitch.isUserImprovementSwitchHere()) {
            mUserImprovementSwitch = settingUserImprovementSwitch;
        } else {
            CustomProviderUserImproSwitch customProviderUserImproSwitch = new CustomProviderUserImproSwitch(
                    context);
            if (customProviderUserImproSwitch.isUserImprovementSwitchHere()) {
                mUserImprovementSwitch = customProviderUserImproSwitch;
            }
        }
    }
    
    public boolean isUserImprovementEnabled() {
        if (mUserImprovementSwitch == null) {
            // With no switch on this system, the feature counts as enabled only in a test
            // environment.
            return Utils.isTestEnvironment() ;
        } else {
            return mUserImprovementSwitch.isUserImprovementEnabled();
        }
    }

    public void destroy() {
        if (mUserImprovementSwitch != null) {
            mUserImprovementSwitch.destroy();
        }
    }
}
