package com.zaltavia.statistics.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class CursorUtils {
    public static String getStringByColumn(Cursor cursor, String column) {
        // Throws IllegalArgumentException when the column is absent; the cursor must already sit
        // on a row.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static int getIntByColumn(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public static long getLongByColumn(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    public static boolean moveToFirstRow(Cursor cursor) {
        // Gives false for a null cursor and for an empty result.
        return cursor != null && cursor.moveToFirst();
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static Cursor queryUri(String uri, Context context) {
        // ContentResolver.query can return null, so callers should check it with moveToFirstRow
        // and close it with closeCursor.
        return context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
    }
}
