package com.obtatec.zaltavia.statistics.ota.business.location;

import android.content.Context;

public interface LocationInterface {

	/**
	 * Stores the listener first and registers for cell updates after, so an update that arrives
	 * at once still reaches it.
	 */
	public void startLocation(Context context, LocationPreparedListener listener);
	public void stopLocation();
	public void releaseResource();
	/***
	 * 获取当前的地址，只限于已经存在的，不可等待
	 */
	public String getLocationInfo();
}
