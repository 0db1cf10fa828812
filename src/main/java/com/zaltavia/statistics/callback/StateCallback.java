package com.zaltavia.statistics.callback;

/**
 * Reports a task's start, progress, finish and cancellation to the caller.
 */
public abstract class StateCallback {

	/**
	 * 开始回调
	 */
	public abstract void onStart();

	/**
	 * 进度回调
	 * 
	 * @param percent 进度
	 */
	public abstract void onProgress(int percent);

	/**
	 * 结束回调
	 */
	public abstract void onFinish();

	/**
	 * 取消回调
	 */
	public abstract void onCancel();
}
