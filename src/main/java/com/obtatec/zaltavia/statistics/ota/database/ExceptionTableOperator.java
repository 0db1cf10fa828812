/*
 * Records error reports in the "error_report" table, keyed by app_id and md5_code. A report seen
 * before only raises its repeat counter, and a new one is inserted. Insert limits come from the
 * exception rules.
 */
package com.obtatec.zaltavia.statistics.ota.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtatec.zaltavia.statistics.ota.data.Rules;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.MyDatabaseUtils;

public class ExceptionTableOperator extends BaseTableOperator {

    protected ExceptionTableOperator(SQLiteDatabase db) {
        super("error_report", db);
    }

    @Override
    protected long updateOldRecord(ContentValues values) {
        String appId = values.getAsString("app_id");
        String md5Code = values.getAsString("md5_code");

        String[] params = new String[]{appId, md5Code};
        Cursor cursor = null;
        long id = -1;
        try {
            cursor = query(null, "app_id = ? AND md5_code = ?", params, null, null, null);
            if (MyDatabaseUtils.isCursorHasRecords(cursor)) {
                // Example: a stored repeat of 2 becomes 3. The values are cleared first, so the
                // update writes only the repeat column and leaves the stored report fields
                // unchanged.
                int curRepeat = MyDatabaseUtils.getIntColumValue(cursor, "repeat");
                int repeat = curRepeat + 1;
                values.clear();
                values.put("repeat", repeat);
                // On this branch id holds whatever update returns, not the row's _id.
                id = update(values, "app_id = ? AND md5_code = ?", params);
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
        return Rules.getExceptionInsertLimits(baseContext, count);
    }

}
