package com.zaltavia.statistics.callback;

/**
 * 记录条数回调处理方法
 */
public abstract class RecordCountCallback {

	/**
	 * 插入记录之后
	 * 
	 * @param count 记录条数
	 */
	public abstract void onRecordsAdded(long count);

	/**
	 * 删除记录之后
	 * 
	 * @param count 记录条数
	 */
	public abstract void onRecordsRemoved(long count);
}
