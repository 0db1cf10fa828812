/*
 * Stores app events in the "app_event" table. Before inserting, it looks for a row that matches on
 * all five identifying columns, so an identical event is not written twice. The insert limit comes
 * from the event rules.
 */
package com.obtatec.zaltavia.statistics.ota.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtatec.zaltavia.statistics.ota.data.Rules;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.MyDatabaseUtils;

public class EventTableOperator extends BaseTableOperator {

    /**
     * Kept from the constructor because getLimit reads this context rather than the one passed in
     * to it.
     */
    private Context mContext;

    protected EventTableOperator(Context context, SQLiteDatabase db) {
        super("app_event", db);

        mContext = context;
    }

    @Override
    protected long updateOldRecord(ContentValues values) {
        String appId = values.getAsString("app_id");
        String eventId = values.getAsString("event_id");
        String eventLabel = values.getAsString("event_label");
        long occurTime = values.getAsLong("occur_time");
        String eventPar = values.getAsString("para_map");

        // occur_time is turned into a string because selection arguments are strings; for example
        // 1700 becomes "1700".
        String[] params = new String[]{appId, eventId, eventLabel, occurTime + "", eventPar};
        long id = -1;
        Cursor cursor = null;
        try {
            cursor = query(null, "app_id = ? AND event_id = ? AND event_label = ? AND occur_time = ? AND para_map = ?",
                    params, null, null, null);
            // When a matching row exists, its _id is returned and nothing is written. Otherwise
            // the values are inserted and the insert result is returned.
            if (MyDatabaseUtils.isCursorHasRecords(cursor)) {
                id = MyDatabaseUtils.getLongColumValue(cursor, "_id");
            } else {
                id = insert(null, values);
            }
        } catch (Exception e) {
            LogUtils.logeForce(e);
        }finally{
            MyDatabaseUtils.closeCursor(cursor);
        }
        return id;
    }

    @Override
    protected int getLimit(Context baseContext, long count) {
        return Rules.getEventInsertLimits(mContext, count);
    }

}
