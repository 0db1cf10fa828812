package com.zaltavia.statistics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.zaltavia.statistics.callback.RecordCountCallback;
import com.zaltavia.statistics.core.TrackEventTypes.EventType;
import com.zaltavia.statistics.core.db.LockRetry;
import com.zaltavia.statistics.datamanager.DataSource;
import com.zaltavia.statistics.datamanager.InsertModeHelper;
import com.zaltavia.statistics.session.ActivityRecord;
import com.zaltavia.statistics.session.AppEvent;
import com.zaltavia.statistics.session.ErrorRecord;
import com.zaltavia.statistics.session.SessionRecord;
import com.zaltavia.statistics.session.StatRecord;
import com.zaltavia.statistics.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQLite store behind DataManager: one table per record type (0 session, 1 app_event,
 * 2 activity, 3 error_report). Used only on DataManager's write thread.
 */
public class EventStorage implements DataSource {
    private final Context context;
    /**
     * Keyed by EventType. SparseArray.get returns null for a type not put here, so callers then
     * throw NullPointerException.
     */
    private final SparseArray<RecordTable> tables = new SparseArray<RecordTable>(4);
    private final SparseArray<RecordCursorMapper> mappers = new SparseArray<RecordCursorMapper>(4);

    public EventStorage(Context context) {
        this.context = context;
        // One database handle is shared by all four tables; opening it may create the file and run
        // onCreate.
        SQLiteDatabase db = new Helper(context).getWritableDatabase();
        tables.put(EventType.SESSION, new Table("session", db, false));
        tables.put(EventType.LEGACY_APP_EVENT, new Table("app_event", db, false));
        // Only the activity table passes true, which sends its insert level through
        // levelUnlessDisabled.
        tables.put(EventType.ACTIVITY, new Table("activity", db, true));
        tables.put(EventType.EXCEPTION, new Table("error_report", db, false));
        mappers.put(EventType.SESSION, new RecordCursorMapper() {
            public StatRecord toRecord(Cursor c) {
                return SessionRecord.fromCursor(c);
            }
        });
        mappers.put(EventType.LEGACY_APP_EVENT, new RecordCursorMapper() {
            public StatRecord toRecord(Cursor c) {
                return AppEvent.fromCursor(c);
            }
        });
        mappers.put(EventType.ACTIVITY, new RecordCursorMapper() {
            public StatRecord toRecord(Cursor c) {
                return ActivityRecord.fromCursor(c);
            }
        });
        mappers.put(EventType.EXCEPTION, new RecordCursorMapper() {
            public StatRecord toRecord(Cursor c) {
                return ErrorRecord.fromCursor(c);
            }
        });
    }

    @Override
    public void deleteAllRecords() {
        for (int i = 0; i < tables.size(); i++) {
            tables.valueAt(i).deleteAllRecords();
        }
    }

    @Override
    public int count(int type) {
        return tables.get(type).getRecordCount();
    }

    @Override
    public void setCountListener(int type, RecordCountCallback callback) {
        tables.get(type).setCountListener(callback);
    }

    @Override
    public List<StatRecord> getRecords(int type, int count) {
        List<StatRecord> records = new ArrayList<StatRecord>();
        Cursor c = tables.get(type).queryOldest(count);
        try {
            while (c.moveToNext()) {
                records.add(mappers.get(type).toRecord(c));
            }
        } finally {
            // The cursor is closed even if a mapper throws partway through.
            CursorUtils.closeCursor(c);
        }
        return records;
    }

    @Override
    public StatRecord getRecord(int type) {
        Cursor c = tables.get(type).queryNewest();
        try {
            // Returns null when the table has no rows.
            return CursorUtils.moveToFirstRow(c) ? mappers.get(type).toRecord(c) : null;
        } finally {
            CursorUtils.closeCursor(c);
        }
    }

    /**
     * Deletes the sent rows up to maxId, but a sent newest session stays, marked has_uploaded:
     * its later pauses still update it, and once a later session follows it is sent again with
     * its real duration.
     */
    @Override
    public boolean updateMaxId(int type, long maxId) {
        // Only the session type keeps its newest row; for other types newest is null and maxId is
        // used as given.
        StatRecord newest = type == EventType.SESSION ? getRecord(EventType.SESSION) : null;
        if (newest != null && newest.getRowId() == maxId) {
            ContentValues values = new ContentValues();
            values.put("has_uploaded", 1);
            // Marks the same newest row that was compared with maxId above.
            tables.get(EventType.SESSION).updateNewest(values);
            // Example: a newest session with id 42 sent as maxId 42 is marked, and deleteUpTo gets
            // 41 instead.
            maxId--;
        }
        return tables.get(type).deleteUpTo(maxId);
    }

    /**
     * A locked database (-2) is retried by LockRetry.
     */
    @Override
    public void saveRecord(StatRecord record) {
        final RecordTable table = tables.get(record.getRecordType());
        final ContentValues values = record.toContentValues();
        // Only -2 leads to a retry; any other result is left as it is.
        if (table.insertRecord(context, null, values) == -2) {
            // The retry inserts the same values into the same table.
            new LockRetry(() -> table.insertRecord(context, null, values)).execute();
        }
    }

    @Override
    public void insert(int type, ContentValues values) {
        // Writes the values over the newest row of the table; no row is added.
        tables.get(type).updateNewest(values);
    }

    private static class Table extends RecordTable {
        private final String name;
        private final boolean activity;

        Table(String name, SQLiteDatabase db, boolean activity) {
            super(name, db);
            this.name = name;
            this.activity = activity;
        }

        @Override
        protected int chooseInsertMode(Context context, long recordCount) {
            return activity ? InsertModeHelper.levelUnlessDisabled(context, recordCount)
                    : InsertModeHelper.resolveLevel(context, recordCount);
        }

        @Override
        protected long insertRow(String nullColumnHack, ContentValues values) {
            long id = database.insert(name, nullColumnHack, values);
            // SQLiteDatabase.insert returns -1 on failure, so only a real new row is counted.
            if (id != -1) {
                onRecordsAdded(1);
            }
            return id;
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "zaltavia_statistics.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created.
            db.execSQL(SessionRecord.createTableSql());
            db.execSQL(AppEvent.createTableSql());
            db.execSQL(ActivityRecord.createTableSql());
            db.execSQL(ErrorRecord.createTableSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
