/*
 * Defines one table's part of the content provider: schema create and upgrade hooks, and CRUD
 * calls that carry the integer code matched from the URI. The provider calls handlesCode to pick
 * the handler for a code.
 */
package org.brivirel.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public interface DataHandler {
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    Cursor query(int code, Uri uri, String[] projection,
                 String selection, String[] selectionArgs, String sortOrder);

    Uri insert(int code, Uri uri, ContentValues initialValues);

    int update(int code, Uri uri, ContentValues newValues, String selection,
               String[] selectionArgs);

    int delete(int code, Uri uri, String selection, String[] selectionArgs);

    /**
     * Must return true only for codes in this handler's own range; the provider sends each call to
     * the first handler that accepts its code.
     */
    boolean handlesCode(int code);

    String getType(int code, Uri uri);
}
