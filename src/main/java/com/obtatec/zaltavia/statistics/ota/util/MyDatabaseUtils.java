package com.obtatec.zaltavia.statistics.ota.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Cursor helpers. The column readers read the current row and throw on a null cursor, a cursor
 * without a row or an unknown column.
 */
public class MyDatabaseUtils {

    public static Cursor getSimpleCursor(String uri, Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public static String getStringColumValue(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static long getLongColumValue(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    public static int getIntColumValue(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Also moves to the first row, where callers read at once.
     */
    public static boolean isCursorHasRecords(Cursor cursor) {
        return cursor != null && cursor.moveToFirst();
    }

    public static boolean isCursorHasNoRecord(Cursor cursor) {
        return cursor == null || cursor.getCount() == 0;
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
