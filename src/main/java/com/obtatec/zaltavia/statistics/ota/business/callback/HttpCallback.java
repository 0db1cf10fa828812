package com.obtatec.zaltavia.statistics.ota.business.callback;

import org.apache.http.HttpResponse;

/**
 * http请求响应回调接口定义
 */
public abstract class HttpCallback {

	/**
	 * 请求async操作后，服务器正常响应
	 * 
	 * @param resp
	 */
	public abstract void onResult(HttpResponse resp);

	/**
	 * 请求过程中发生异常
	 * 
	 * @param e
	 */
	public abstract void onException(Exception e);
}
