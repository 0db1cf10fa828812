/*
 * Keeps one row per app_id and session_id in the "session" table. Saving a known session again
 * overwrites its row with the new values, and a new session is inserted. Insert limits come from
 * the session rules.
 */
package com.obtatec.zaltavia.statistics.ota.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtatec.zaltavia.statistics.ota.data.Rules;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.MyDatabaseUtils;

public class SessionTableOperator extends BaseTableOperator {
    
    protected SessionTableOperator(SQLiteDatabase db) {
        super("session", db);
    }

    @Override
    protected int getLimit(Context baseContext, long count) {
        return Rules.getSessionInsertLimits(baseContext, count);
    }


    @Override
    protected long updateOldRecord(ContentValues values) {
        String appId = values.getAsString("app_id");
        String sessionId = values.getAsString("session_id");

        String[] updateParams = new String[]{appId, sessionId};
        long id = -1;
        Cursor cursor = null;
        try {
            cursor = query(null, "app_id = ? AND session_id = ?", updateParams, null, null, null);
            if (MyDatabaseUtils.isCursorHasRecords(cursor)) {
                // The update targets the found row by its _id, so only that row changes. On this
                // branch id holds the value that update returns.
                id = update(values, "_id = ?",
                        new String[] { MyDatabaseUtils.getLongColumValue(cursor, "_id") + "" });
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
}
