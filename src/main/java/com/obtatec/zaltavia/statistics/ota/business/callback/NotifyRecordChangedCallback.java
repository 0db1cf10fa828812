/*
 * Abstract listener told of record inserts and deletions, each with a total record count.
 */
package com.obtatec.zaltavia.statistics.ota.business.callback;

/**
 * 通知DatabaseProvider中有新纪录被删除或者插入是回调使用
 */
public abstract class NotifyRecordChangedCallback {

	public abstract void onInsert(long totalRecordCount);

	public abstract void onDeleted(long totalRecordCount);

}
