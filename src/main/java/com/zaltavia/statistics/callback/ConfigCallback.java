/*
 * Reports a config request's outcome: parsed ConfigData on success, otherwise a bare error.
 */
package com.zaltavia.statistics.callback;

import com.zaltavia.statistics.config.ConfigData;

public abstract class ConfigCallback {

	/**
	 * 配置文件请求成功
	 */
	public abstract void onSuccess(ConfigData config);

	/**
	 * 配置文件请求失败
	 */
	public abstract void onError();
}
