/*
 * Opens the statistics database once and routes each DataOperator call to the table operator
 * registered for the given event type. The constructor builds one table operator and one parser
 * per type in Constants.EventType.ALL_TYPE, and all of them share a single writable connection.
 * Read methods walk a cursor and turn each row into an event with that type's parser. Inserts,
 * counts, deletes and callbacks go straight to the table operator.
 */
package com.obtatec.zaltavia.statistics.ota.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.obtatec.zaltavia.statistics.ota.Constants;
import com.obtatec.zaltavia.statistics.ota.business.callback.NotifyRecordChangedCallback;
import com.obtatec.zaltavia.statistics.ota.business.event.BaseEvent;
import com.obtatec.zaltavia.statistics.ota.data.DataOperator;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.MyDatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalDatabaseHelper implements DataOperator {

    private SQLiteDatabase mWriteableDatabase;
    private Context mContext;
    private DatabaseHelper mDbHelper;
    /**
     * Keyed by event type and filled in initAllTableOperator.
     */
    private SparseArray<BaseTableOperator> mTableArray = new SparseArray<BaseTableOperator>(4);
    private SparseArray<AbsEventParser> mEventParserArray = new SparseArray<AbsEventParser>(4);


    public LocalDatabaseHelper(Context context) {
        // Uses the application context so the helper does not keep a shorter-lived context alive.
        mContext = context.getApplicationContext();
        mDbHelper = new DatabaseHelper(mContext, "rom_statistics.db", null, DBFields.VERSION);
        // Opened once and kept for the helper's lifetime, and every table operator receives this
        // same connection.
        mWriteableDatabase = mDbHelper.getWritableDatabase();
        // Write-ahead logging is only enabled from API 11 on, so older devices keep the default
        // journal mode.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mWriteableDatabase.enableWriteAheadLogging();
        }
        initAllTableOperator();
    }

    // type见Constants.EventType
    public void initAllTableOperator() {
        int[] eventTypes = Constants.EventType.ALL_TYPE;
        for (int i = 0; i < eventTypes.length; i++) {
            int type = eventTypes[i];
            // Calling this method again replaces the operator and parser for every type with new
            // instances.
            mTableArray.put(type, TableOperatorFactory.getTableOperator(mContext, type, mWriteableDatabase));
            mEventParserArray.put(type, EventParserFactory.getEventParser(type));
        }
    }

    @Override
    public boolean deleteUploadData(int eventType, long id) {
        // SparseArray.get returns null for a type that was never registered, so an unknown type
        // throws here. The same applies to the other methods that delegate directly.
        return mTableArray.get(eventType).deleteUploadData(id);
    }

    @Override
    public int getEventCount(int eventType) {
        return mTableArray.get(eventType).getDataCount();
    }

    @Override
    public List<BaseEvent> getAllEvents(int eventType) {
        List<BaseEvent> records = new ArrayList<BaseEvent>(0);
        Cursor cursor = null;
        AbsEventParser eventParser = mEventParserArray.get(eventType);
        try {
            cursor = mTableArray.get(eventType).getAllEventCursor();
            // The do-while parses the current row before it advances, so it relies on
            // isCursorHasRecords leaving the cursor on a row. It stops when moveToNext returns
            // false.
            if (MyDatabaseUtils.isCursorHasRecords(cursor)) {
                records = new ArrayList<BaseEvent>(cursor.getCount());
                do {
                    BaseEvent event = eventParser.toEvent(cursor);
                    records.add(event);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.logeForce(e);
            // Any failure, including an unknown type, throws away the rows parsed so far and
            // returns an empty list rather than a partial one.
            records = new ArrayList<BaseEvent>(0);
        } finally {
            MyDatabaseUtils.closeCursor(cursor);
        }
        return records;
    }

    @Override
    public List<BaseEvent> getUploadEvents(int eventType, int limit) {
        List<BaseEvent> records = new ArrayList<BaseEvent>(0);
        Cursor cursor = null;
        AbsEventParser eventParser = mEventParserArray.get(eventType);
        try {
            // The limit is passed unchanged to the table operator, which builds the cursor of rows
            // to upload.
            cursor = mTableArray.get(eventType).getUploadEventCursor(limit);
            if (MyDatabaseUtils.isCursorHasRecords(cursor)) {
                records = new ArrayList<BaseEvent>(cursor.getCount());
                do {
                    BaseEvent event = eventParser.toEvent(cursor);
                    records.add(event);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.logeForce(e);
            records = new ArrayList<BaseEvent>(0);
        } finally {
            MyDatabaseUtils.closeCursor(cursor);
        }
        return records;
    }

    @Override
    public boolean insertEvents(int eventType, ContentValues[] events) {
        // A null array returns false without touching the table.
        if (events == null) {
            return false;
        }
        return mTableArray.get(eventType).insertBigData(null, events);
    }

    @Override
    public Cursor query(int eventType, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        return mTableArray.get(eventType).query(projection, selection, selectionArgs, null, null, orderBy);
    }

    @Override
    public long saveOneRecord(int eventType, ContentValues values) {
        return mTableArray.get(eventType).tryInsert(mContext, null, values);
    }

    @Override
    public void registerRecordChangedCallback(int eventType, NotifyRecordChangedCallback callback) {
        mTableArray.get(eventType).registerRecordChangedCallback(callback);
    }

    /**
     * Exposes the shared connection, which every table operator also uses.
     */
    public SQLiteDatabase getWriteableDatabase() {
        return mWriteableDatabase;
    }
}
