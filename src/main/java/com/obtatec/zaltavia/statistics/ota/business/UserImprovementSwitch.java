/*
 * Base for a device's user-experience-improvement switch. Subclasses report whether the switch
 * exists on this system and read its state. isUserImprovementEnabled turns any failure of that
 * read into false, and destroy releases the held Context.
 */
package com.obtatec.zaltavia.statistics.ota.business;

import android.content.Context;

import com.obtatec.zaltavia.statistics.ota.util.LogUtils;

/**
 * 检查用户改善体验计划开关情况
 */
public abstract class UserImprovementSwitch {

	// 引用外部Context对象
    protected Context mContext;

    public UserImprovementSwitch(Context context) {
        mContext = context;
    }

    /**
     * 获取当前设备用户改善体验计划开关是否开启
     * 
     */
    abstract protected boolean getUserImprovementState();
    
    /**
     * 获取当前设备用户当前ROM是否有这个开关
     * 
     * @return boolean
     */
    abstract public boolean isUserImprovementSwitchHere();

    public boolean isUserImprovementEnabled() {
        boolean isEnable = false;
        try {
            // Any exception from the subclass read is logged and reported as disabled.
            isEnable = getUserImprovementState();
        } catch (Exception e) {
            LogUtils.logeForce(e);
            isEnable = false;
        }

        return isEnable;
    }

    /**
     * 引用释放
     * 
     */
    protected void destroy() {
        mContext = null;
    }

}
