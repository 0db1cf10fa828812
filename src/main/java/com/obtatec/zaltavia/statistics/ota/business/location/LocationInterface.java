package com.obtatec.zaltavia.statistics.ota.business.location;

import android.content.Context;

public interface LocationInterface {

	/**
	 * Registers for cell updates first and stores the listener after, so an update arriving in
	 * between is still consumed and unregisters, but reaches no listener.
	 */
	public void startLocation(Context context, LocationPreparedListener listener);
	public void stopLocation();
	public void releaseResource();
	/***
	 * 获取当前的地址，只限于已经存在的，不可等待
	 */
	public String getLocationInfo();
}
