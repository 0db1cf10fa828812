package com.zaltavia.statistics.callback;

/**
 * 时间戳回调处理方法
 */
public abstract class TimestampCallback {

	/**
	 * 开始时间戳
	 * 
	 * @param timestamp 时间戳
	 */
	public abstract void onStart(long timestamp);

	/**
	 * 结束时间戳
	 * 
	 * @param timestamp 时间戳
	 */
	public abstract void onEnd(long timestamp);
}
