/*
 * Gives DataHandler implementations do-nothing defaults, so a table overrides only the operations
 * it supports. Unsupported queries, inserts and type lookups return null, updates and deletes
 * report zero rows, and the schema hooks do nothing. handlesCode is left to each subclass.
 */
package org.brivirel.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public abstract class BaseTableHandler implements DataHandler {

    /**
     * Joins two WHERE clauses. The old one is wrapped in parentheses so its ORs cannot bind across
     * the AND: "a=1 OR b=2" with "_id=5" gives "(a=1 OR b=2) AND (_id=5)". A null or empty old
     * clause returns the new one unchanged.
     */
    public static String andSelection(String oldSelection, String newSelection) {
        return TextUtils.isEmpty(oldSelection)
                ? newSelection
                : "(" + oldSelection + ") AND (" + newSelection + ")";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public Cursor query(int code, Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(int code, Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(int code, Uri uri, ContentValues newValues, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(int code, Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(int code, Uri uri) {
        return null;
    }
}
