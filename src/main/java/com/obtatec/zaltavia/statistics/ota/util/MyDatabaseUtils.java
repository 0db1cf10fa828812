package com.obtatec.zaltavia.statistics.ota.util;

import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.util.CursorUtils;

/**
 * Cursor helpers, over the statistics SDK's CursorUtils. The column readers read the current row
 * and throw on a null cursor, a cursor without a row or an unknown column.
 */
public class MyDatabaseUtils {

    /**
     * Moves to the first row before returning, so callers can read columns at once. The move's
     * result is not checked, so a cursor with no rows is returned as well. The caller closes it
     * with closeCursor.
     */
    public static Cursor getSimpleCursor(String uri, Context context) {
        Cursor cursor = CursorUtils.queryUri(uri, context);
        CursorUtils.moveToFirstRow(cursor);
        return cursor;
    }

    public static String getStringColumValue(Cursor cursor, String column) {
        return CursorUtils.getStringByColumn(cursor, column);
    }

    public static long getLongColumValue(Cursor cursor, String column) {
        return CursorUtils.getLongByColumn(cursor, column);
    }

    public static int getIntColumValue(Cursor cursor, String column) {
        return CursorUtils.getIntByColumn(cursor, column);
    }

    /**
     * Also moves to the first row, where callers read at once.
     */
    public static boolean isCursorHasRecords(Cursor cursor) {
        return CursorUtils.moveToFirstRow(cursor);
    }

    /**
     * Checks only the count and never moves the cursor, unlike isCursorHasRecords. A null cursor
     * counts as having no record.
     */
    public static boolean isCursorHasNoRecord(Cursor cursor) {
        return cursor == null || cursor.getCount() == 0;
    }

    public static void closeCursor(Cursor cursor) {
        CursorUtils.closeCursor(cursor);
    }
}
