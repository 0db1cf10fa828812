/*
 * Wraps one table of a writable SQLite database and keeps a cached row count. The count is taken
 * from count(*) at construction and adjusted by insert, delete, deleteUploadData and
 * insertBigData, and an optional callback is told of each change. tryInsert asks the subclass for
 * a policy based on the cached count, then does a plain insert, defers to updateOldRecord, or
 * swaps out the oldest row. _id serves as both age and upload order: the oldest row has the lowest
 * id, uploads are read in id order, and deleteUploadData removes rows up to an id ceiling.
 */
package com.obtatec.zaltavia.statistics.ota.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtatec.zaltavia.statistics.ota.business.callback.NotifyRecordChangedCallback;
import com.obtatec.zaltavia.statistics.ota.data.Rules;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.MyDatabaseUtils;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseTableOperator {
	private SQLiteDatabase mWritableDatabase;
	private String mTableName;
	/**
	 * Cached row count read by tryInsert. The write methods keep it in step with the table, so the
	 * table is not counted on each insert.
	 */
	protected volatile AtomicInteger mRecordNum = null;
	private NotifyRecordChangedCallback mNotifyRecordChangedCallback;

	protected BaseTableOperator(String tableName, SQLiteDatabase writableDatabase) {
		mTableName = tableName;
		mWritableDatabase = writableDatabase;
		mRecordNum = new AtomicInteger(getDataCount());
		LogUtils.logd(mTableName, "record count = " + mRecordNum.get());
	}

	/**
	 * Returns 0 when the query fails or returns no row.
	 */
	protected int getDataCount() {
		int count = 0;
		Cursor cursor = null;
		try {
			String sqlStr = "select count(*) from " + mTableName;
			cursor = mWritableDatabase.rawQuery(sqlStr, null);
			if (MyDatabaseUtils.isCursorHasRecords(cursor)) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			LogUtils.logeForce(e);
		} finally {
			MyDatabaseUtils.closeCursor(cursor);
		}
		return count;
	}
	
	protected long tryInsert(Context context, String nullColumnHack, ContentValues contentValues) {
		long id = -1;
		int limits = getLimit(context, mRecordNum.get());
		// Any other code, such as NOT_ALLOWED, matches no case and leaves id at -1 with nothing
		// written.
		switch (limits) {
		case Rules.InsertLimits.NORAML_INSERT:
			id = insert(nullColumnHack, contentValues);
			break;
		case Rules.InsertLimits.UPDATE_OLD_RECORD:
			id = updateOldRecord(contentValues);
			break;
		case Rules.InsertLimits.DELETE_OLDEST:
			id = deleteOldestWhenInsert(nullColumnHack, contentValues);
			break;
		}
		return id;
	}

	abstract protected long updateOldRecord(ContentValues contentValues);
	
	abstract protected int getLimit(Context context, long count);

	/**
	 * Deletes the oldest row and inserts the new one in a single transaction. The cached count is
	 * not changed because one row replaces another, and the database is called directly rather
	 * than through insert or delete.
	 */
	private long deleteOldestWhenInsert(String nullColumnHack, ContentValues contentValues) {
		long id = -1;
		long rowId = getOldestIndex();
		try {
			mWritableDatabase.beginTransaction();
			deleteOldest(rowId);
			id = mWritableDatabase.insert(mTableName, nullColumnHack, contentValues);
			
			// A failed insert (-1) rolls the delete back as well.
			if (id != -1) {
				mWritableDatabase.setTransactionSuccessful();
			}
		} catch (Exception e) {
			LogUtils.logeForce(e);
		} finally {
			try {
				mWritableDatabase.endTransaction();
			} catch (Exception e) {
				LogUtils.logeForce(e);
			}
		}
		return id;
	}

	/**
	 * Returns -1 for an empty table or a failed query; deleteOldest then deletes nothing.
	 */
	private long getOldestIndex() {
		long index = -1;
		Cursor cursor = null;
		try {
			// The lowest _id is the oldest row.
			String sqlStr = " select _id from " + mTableName + " order by _id LIMIT " + 1;
			cursor = mWritableDatabase.rawQuery(sqlStr, null);
			if (MyDatabaseUtils.isCursorHasRecords(cursor)) {
				index = MyDatabaseUtils.getLongColumValue(cursor, DBFields.ID);
			}
		} catch (Exception e) {
			LogUtils.logeForce(e);
		} finally {
			MyDatabaseUtils.closeCursor(cursor);
		}
		return index;
	}

	/**
	 * Returns the number of rows deleted, or -1 unchanged when there was no oldest row.
	 */
	private long deleteOldest(long rowId) {
		if (rowId != -1) {
			rowId = mWritableDatabase.delete(mTableName, DBFields.ID + " = ?", new String[] { String.valueOf(rowId) });
		}
		
		return rowId;
	}

	/**
	 * Returns the new row id, or -1 when insertOrThrow throws. Any Throwable is logged, and only a
	 * real id increments the cached count.
	 */
	protected long insert(String nullColumnHack, ContentValues contentValues) {
		long rowId = -1;
		try {
			rowId = mWritableDatabase.insertOrThrow(mTableName, nullColumnHack, contentValues);
			if (rowId != -1) {
				addCount();
			} else {
				LogUtils.loge(mTableName, LogUtils.getMethodName() + "inert " + contentValues + " error ");
			}
		} catch (Throwable e) {
			LogUtils.logeForce(e);
		}
		return rowId;
	}

	/**
	 * The callback receives the count read after the increment, which may already include changes
	 * made by other threads.
	 */
	public void addCount() {
		mRecordNum.getAndIncrement();
		if (mNotifyRecordChangedCallback != null) {
			mNotifyRecordChangedCallback.onInsert(mRecordNum.get());
		}
	}

	/**
	 * Exceptions from the delete are not caught here. Zero matching rows is only logged, and the
	 * cached count drops by exactly the number of rows removed.
	 */
	protected int delete(String whereClause, String[] whereArgs) {
		int count = mWritableDatabase.delete(mTableName, whereClause, whereArgs);
		if (count == 0) {
			LogUtils.loge(mTableName, LogUtils.getMethodName() + "delete " + whereClause + " error ");
		}
		
		reduceCount(count);
		return count;
	}

	/**
	 * count is subtracted as given, and passing 0 still notifies the callback.
	 */
	public void reduceCount(int count) {
		mRecordNum.getAndAdd(-count);
		if (mNotifyRecordChangedCallback != null) {
			mNotifyRecordChangedCallback.onDeleted(mRecordNum.get());
		}
	}

	/**
	 * Leaves the cached count alone, since an update neither adds nor removes rows.
	 */
	protected int update(ContentValues newValues, String whereClause, String[] whereArgs) {
		return mWritableDatabase.update(mTableName, newValues, whereClause, whereArgs);
	}

	public Cursor query(String[] projection, String selections, String[] selectionArgs, String groupBy, String having, String sortOrder) {
		return mWritableDatabase.query(mTableName, projection, selections, selectionArgs, groupBy, having, sortOrder);
	}

	/**
	 * Inserts all rows in one transaction; a row that fails to insert rolls back all of them. The
	 * cached count is reloaded from the table afterwards, whether or not the transaction succeeded.
	 */
	protected boolean insertBigData(String nullColumnHack, ContentValues[] initialValues) {
		boolean isSuccess = false;
		try {
			mWritableDatabase.beginTransaction();
			for (ContentValues contentValues : initialValues) {
				mWritableDatabase.insertOrThrow(mTableName, nullColumnHack, contentValues);
			}
			mWritableDatabase.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
			LogUtils.logeForce(e);
		} finally {
			try {
				mWritableDatabase.endTransaction();
			} catch (Exception e) {
				LogUtils.logeForce(e);
			}
			// The loop calls insertOrThrow directly and never calls addCount, so the count is
			// taken again from the table; this reset does not notify the callback.
			mRecordNum.set(getDataCount());
		}
		return isSuccess;
	}
	
	/**
	 * Removes every row up to maxIndex, assuming ids grow in upload order. Values of 0 or below do
	 * nothing.
	 */
	public boolean deleteUploadData(long maxIndex) {
		boolean isSucess = false;
		if (maxIndex > 0) {
			try {
				String SQL_DELETE_EVENT = "_id <= ?";
				String[] selectionArgs = new String[] { String.valueOf(maxIndex) };
				// The count drops by the rows actually deleted, which can be fewer than maxIndex
				// when ids have gaps.
				reduceCount(mWritableDatabase.delete(mTableName, SQL_DELETE_EVENT, selectionArgs));
				isSucess = true;
			} catch (Exception e) {
				LogUtils.logeForce(e);
			}
		}
		return isSucess;
	}

	/**
	 * Returns up to maxNumberOfEventNumber rows, lowest id first; the caller owns the cursor and
	 * must close it.
	 */
	public Cursor getUploadEventCursor(int maxNumberOfEventNumber) {
		String sql = "select *  from " + mTableName + " order by _id limit " + maxNumberOfEventNumber;
		return mWritableDatabase.rawQuery(sql, null);
	}

	/**
	 * Rows come back in no guaranteed order and without a limit; the caller closes the cursor.
	 */
	public Cursor getAllEventCursor() {
		String sql = "select *  from " + mTableName;
		return mWritableDatabase.rawQuery(sql, null);
	}

	/**
	 * Holds a single callback: a later call replaces it, and null stops notifications.
	 */
	public void registerRecordChangedCallback(NotifyRecordChangedCallback notifyRecordChangedCallback) {
		this.mNotifyRecordChangedCallback = notifyRecordChangedCallback;

	}
}
