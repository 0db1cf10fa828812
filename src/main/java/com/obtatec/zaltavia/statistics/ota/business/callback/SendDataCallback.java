/*
 * Abstract receiver for an upload's outcome: success with or without new global configuration, a
 * network error, another error by code, or an app id sync error.
 */
package com.obtatec.zaltavia.statistics.ota.business.callback;

import org.json.JSONArray;

/**
 * 用户数据发送回调使用
 */
public abstract class SendDataCallback {

	/**
	 * 没有全网配置参数更新时回调
	 */
	public abstract void onSuccessfulNoNewCfg();

	/**
	 * 有全网配置参数更新时回调
	 */
	public abstract void onSuccessfulHasNewCfg();

	public abstract void onNetworkError();

	public abstract void onOtherError(int errorCode);

	/**
	 * 有ID同步错误时回调
	 * 
	 * @param isUpdate  true表示需要更新配置文件,false表示不需要更新配置文件
	 * @param appInfoArr id同步错误信息
	 */
	public abstract void onErrorAppIdSynResult(boolean isUpdate,
			JSONArray appInfoArr);
}
