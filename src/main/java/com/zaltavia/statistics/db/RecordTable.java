/*
 * Wraps one SQLite table and keeps an in-memory row count beside it, read from the table at
 * construction. Subclasses choose an insert mode from the current count and supply the plain
 * insert. Within this class only insertOrFail and deleteWhere adjust the count, and each then
 * tells the single registered RecordCountCallback the new total. deleteAllRecords re-reads the
 * count from the table instead. Table names and sizes are concatenated into the SQL strings.
 */
package com.zaltavia.statistics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltavia.statistics.callback.RecordCountCallback;
import com.zaltavia.statistics.core.db.DbErrors;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.SdkLogger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 这个类封装了SQLite表对应的操作。并：
 * <p>
 * 1. 提供插入记录的方法 {@link #insertRecord(android.content.Context, String, android.content.ContentValues)},
 * 使用者可以在子类中根据表已经存在的记录数量决定插入模式，例如是否要清除最旧的记录  {@link #chooseInsertMode(android.content.Context, long)}
 * </p>
 * <p>
 * 2. 提供内存中的状态变量，用来表示当前表的记录数量 {@link #getRecordCount()} <br>
 * 每次的插入、删除操作都要通过这里的方法进行，
 * 使用者不要绕过这些方法直接调用SQLite原生的方法 {@link #insertRecord(android.content.Context, String, android.content.ContentValues)} ,
 * {@link #deleteWhere(java.lang.String, java.lang.String[])}  <br>
 * <p>
 * 3. 提供注册回调函数的方法 {@link #setCountListener(com.zaltavia.statistics.callback.RecordCountCallback)}
 * 其中的 {@link com.zaltavia.statistics.callback.RecordCountCallback#onRecordsRemoved}  会返回记录删除之后还剩下的记录条数<br>
 * <p>
 */
public abstract class RecordTable {

    /**
     * 和内存中表里的记录条数相一致
     */
    private AtomicInteger recordCount = new AtomicInteger(-1);

    /**
     * 当前实例的表名称
     */
    private String tableName = null;

    /**
     * 表记录变化时的回调函数
     */
    private RecordCountCallback countListener = null;

    /**
     * SQLite实例，子类中可能会需要频繁的访问这个对象来操作SQLite
     */
    protected SQLiteDatabase database;


    /**
     * tableName and database must be set before readRecordCount runs, since it queries with both;
     * the count's -1 placeholder is replaced here.
     */
    protected RecordTable(String name, SQLiteDatabase sqldb) {
        tableName = name;
        this.database = sqldb;
        recordCount = new AtomicInteger(readRecordCount());
        SdkLogger.logDebug(tableName, "record num = " + recordCount.get());
    }

    /**
     * 从SQLite中读出当前表中存储的记录条数
     */
    private int readRecordCount() {
        // Returns 0 when the query fails or yields no row, so a failed read looks like an empty
        // table; the cursor is closed in every case.
        Cursor c = null;
        int count = 0;
        try {
            c = database.rawQuery("select count(*) from " + tableName, null);
            if (CursorUtils.moveToFirstRow(c)) {
                count = c.getInt(0);
            }
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
        }
        finally {
            CursorUtils.closeCursor(c);
        }
        return count;
    }

    /*************************** 以下是插入相关的方法 *************************************************************************/

    /**
     * 插入一条记录所需的操作，子类可以根据目前的记录条数和上下文决定该插入模式<br>
     * 1：{@link #insertOrFail(String, ContentValues)}<br>
     * 2：{@link #insertRow(String, ContentValues)}<br>
     * 3：{@link #insertAndTrimOldest(String, ContentValues)}<br>
     * 4：{@link #insertFallback(ContentValues)}
     *
     * @param recordCount 当前记录条数
     */
    protected abstract int chooseInsertMode(Context context, long recordCount);

    /**
     * 这个方法会根据插入模式，采取不同的动作。<br>
     * 模式1插入成功后会调用 {@link #onRecordsAdded(int)}更新内存中的记录条数
     *
     * @return 添加的记录的id号，大于0说明插入成功
     */
    protected long insertRecord(Context context, String nullColumnHack, ContentValues values) {
        // The subclass picks the mode from the cached count; any value other than 1 to 4 inserts
        // nothing and returns -1.
        int insertMode = chooseInsertMode(context, getRecordCount());
        long id = -1;
        switch (insertMode) {
            case 1:
                id = insertOrFail(nullColumnHack, values);
                break;
            case 2:
                id = insertRow(nullColumnHack, values);
                break;
            case 3:
                id = insertAndTrimOldest(nullColumnHack, values);
                break;
            case 4:
                id = insertFallback(values);
                break;
        }
        return id;
    }

    /**
     * 子类需要重载该方法，实现插入的SQL语句
     */
    protected abstract long insertRow(String nullColumnHack, ContentValues values);

    /**
     * 插入模式为4时调用这个方法
     */
    protected long insertFallback(ContentValues values) {
        // The default for mode 4 inserts nothing and reports -1 unless a subclass overrides it.
        return -1;
    }

    /**
     * 先删除最旧的一个，再插入一条记录，为了保证原子性，整个操作在一个事务中
     *
     * @return 插入记录的id
     */
    protected long insertAndTrimOldest(String nullColumnHack, ContentValues values) {
        // The delete and the insert share one transaction. If the insert throws or returns -1,
        // setTransactionSuccessful is skipped and endTransaction rolls back the delete too.
        long id = -1L;
        try {
            database.beginTransaction();
            // The cached count is left alone here, since one row leaves and one arrives; any
            // exception, including one from deleteOldest, becomes the code from
            // DbErrors.lockErrorCode.
            deleteOldest();
            id = database.insert(tableName, nullColumnHack, values);
            if (id <= 0) {
                SdkLogger.logDebug(tableName, "deleteOldestWhenInsert insert failed ");
            } else {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            id = DbErrors.lockErrorCode(e);
            SdkLogger.logErrorTrace(e);
        }
        finally {
            try {
                database.endTransaction();
            } catch (Exception t) {
                SdkLogger.logErrorTrace(t);
            }
        }
        return id;
    }

    /**
     * 删除最旧的一条记录
     */
    protected void deleteOldest() {
        // Deletes the row that the unordered LIMIT 1 query returns first, going straight to
        // database.delete, so neither the cached count nor the listener changes; query or delete
        // exceptions reach the caller.
        Cursor c = null;
        try {
            String sql = " select _id from " + tableName + " " + "LIMIT 1";
            c = database.rawQuery(sql, null);
            if (CursorUtils.moveToFirstRow(c)) {
                String id = CursorUtils.getStringByColumn(c, "_id");
                if (database.delete(tableName, "_id = ?", new String[]{id}) <= 0) {
                    SdkLogger.logDebug(tableName, "deleteOldest delete failed ");
                }
            }
        }
        finally {
            CursorUtils.closeCursor(c);
        }
    }

    /**
     * 插入新的记录，出错时返回错误码
     */
    protected long insertOrFail(String nullColumnHack, ContentValues values) {
        long id = -1L;
        try {
            // insertOrThrow throws instead of returning -1 on failure; any Throwable becomes the
            // DbErrors.lockErrorCode value, and the count grows only after a successful insert.
            id = database.insertOrThrow(tableName, nullColumnHack, values);
            if (id != -1) {
                onRecordsAdded(1);
            }
        } catch (Throwable e) {
            id = DbErrors.lockErrorCode(e);
            SdkLogger.logErrorTrace(e);
        }
        return id;
    }

    /*************************** 以下是删除相关的方法 *************************************************************************/

    /**
     * 按条件删除表中的记录
     *
     * @return 记录删除的条数
     */
    protected int deleteWhere(String whereClause, String[] whereArgs) {
        // The count that delete reports is subtracted and the listener is told the new total; an
        // exception propagates without changing the count.
        int removedRecords = database.delete(tableName, whereClause, whereArgs);
        onRecordsRemoved(removedRecords);
        return removedRecords;
    }

    /**
     * 按条件更新记录
     */
    protected int updateWhere(ContentValues values, String whereClause, String[] whereArgs) {
        // Updates do not change the row count, so the listener is not called.
        return database.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * 当记录添加后的处理
     *
     * @param recordsAdded 添加的记录条数
     */
    protected void onRecordsAdded(int recordsAdded) {
        // The listener receives the count after the change: onRecordsAdded after additions,
        // onRecordsRemoved after removals.
        recordCount.getAndAdd(recordsAdded);
        notifyRecordsAdded();
    }

    /**
     * 当记录删除后的处理
     *
     * @param recordsRemoved 删除的记录条数
     */
    protected void onRecordsRemoved(int recordsRemoved) {
        // For example, a count of 10 with 3 rows removed leaves 7, which the listener's
        // onRecordsRemoved receives.
        recordCount.getAndAdd(-recordsRemoved);
        notifyRecordsRemoved();
    }

    /*************************** 以下是关于回调函数的方法 *************************************************************************/

    /**
     * 这个方法用来让使用者获取最新的表记录数
     */
    protected int getRecordCount() {
        // Returns the cached value, not a fresh query, so it no longer matches the table once rows
        // change without onRecordsAdded or onRecordsRemoved.
        return recordCount.get();
    }

    /**
     * 查询最新的一条记录
     */
    protected Cursor queryNewest() {
        // Returns the row with the highest _id, and the caller must close the cursor.
        StringBuilder query = new StringBuilder();
        query.append(" SELECT * FROM ").append(tableName).append("  ORDER BY _id DESC LIMIT 1");
        return database.rawQuery(query.toString(), null);
    }

    /**
     * 删除这个表里 < = nid的记录
     */
    protected boolean deleteUpTo(long nid) {
        try {
            // An nid of 0 or less deletes nothing and returns false; otherwise every row with _id
            // up to nid is removed, so 42 removes each existing id from 1 to 42, and any exception
            // also gives false.
            if (nid > 0) {
                deleteWhere("_id <= ?", new String[]{String.valueOf(nid)});
                return true;
            }
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
        }
        return false;
    }

    protected void setCountListener(final RecordCountCallback listener) {
        // Holds one listener at a time: a new call replaces the previous one, and null stops
        // notifications.
        countListener = listener;
    }

    private void notifyRecordsAdded() {
        if (countListener != null) {
            countListener.onRecordsAdded(recordCount.get());
        }
    }

    private void notifyRecordsRemoved() {
        if (countListener != null) {
            countListener.onRecordsRemoved(recordCount.get());
        }
    }

    /**
     * Update newest record
     *
     * @param values for update
     */
    public void updateNewest(ContentValues values) {
        StringBuilder where = new StringBuilder();
        where.append("_id = ").append("(select _id from ").append(tableName).append(" order by _id desc limit 1)");
        // Targets the single row with the highest _id; the empty argument array matches the
        // query's lack of placeholders, and the count is unchanged.
        database.update(tableName, values, where.toString(), new String[0]);
    }

    /**
     * Query oldest by size to limit record
     *
     * @param size for limit
     * @return cursor for records
     */
    public Cursor queryOldest(int size) {
        // Returns at most size rows in ascending _id order, and the caller must close the cursor.
        String sql = "select *  from " + tableName + " order by _id " + "limit " + size;
        return database.rawQuery(sql, null);
    }

    /**
     * delete all records
     */
    public void deleteAllRecords() {
        database.execSQL("delete from " + tableName);
        // The count is re-read from the table rather than passed through onRecordsRemoved, so the
        // listener is not notified.
        recordCount.set(readRecordCount());
        SdkLogger.logDebug(tableName, "deleteAllRecord now count = " + recordCount.get());
    }
}
