package com.zaltavia.statistics.callback;

import org.apache.http.HttpResponse;

/**
 * http响应回调处理
 */
public abstract class HttpCallback {

	/**
	 * 处理响应
	 */
	public abstract void onResponse(HttpResponse response);


	/**
	 * 错误回调
	 * 
	 * @param exception 错误信息
	 */
	public abstract void onFailure(Exception exception);
}
