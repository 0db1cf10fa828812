package org.brivirel.persistence;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Free key/value rows per app, kept alongside the permission table; (appId, key) is unique.
 */
public class GeneralTable extends BaseTableHandler {
    public static final String TABLE_NAME = "general";

    /**
     * UNIQUE (appId, key) together with CONFLICT_REPLACE in insert() makes a second insert for the
     * same key replace the first row.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE general(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "appId TEXT NOT NULL," + "key TEXT NOT NULL," + "value TEXT,"
                    + "UNIQUE (appId, key)" + ")";
    private static final String TABLE_PATH = "general";
    private static final int CODE_GENERAL = 0;
    private static final int CODE_GENERAL_ID = 1;
    /**
     * Both URI codes are offset by CODE_BASE; query, insert and delete subtract it again to tell
     * the table path from the single-row path.
     */
    private static final int CODE_BASE = HybridProvider.nextCodeBase();

    static {
        // "general" matches the whole table, "general/#" one row by its numeric _id.
        HybridProvider.registerUriCode(TABLE_PATH, CODE_BASE + CODE_GENERAL);
        HybridProvider.registerUriCode(TABLE_PATH + "/#", CODE_BASE + CODE_GENERAL_ID);
    }

    private HybridDatabaseHelper dbHelper;

    public GeneralTable(HybridDatabaseHelper databaseHelper) {
        this.dbHelper = databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public Cursor query(int code, Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // For a row URI, _id=? is added to the caller's selection, and the id from the path fills
        // it as the last argument.
        if (code - CODE_BASE == CODE_GENERAL_ID) {
            selection = andSelection(selection, "_id=?");
            selectionArgs = withId(selectionArgs, uri);
        }
        return dbHelper.getReadableDatabase().query(TABLE_NAME, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(int code, Uri uri, ContentValues initialValues) {
        // Inserting is allowed only on the table path; a row URI gives null.
        if (code - CODE_BASE != CODE_GENERAL) {
            return null;
        }
        // REPLACE deletes the old (appId, key) row and inserts a new one, so the returned id is
        // new, not the old row's.
        long rowId = dbHelper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null,
                initialValues, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(int code, Uri uri, String selection, String[] selectionArgs) {
        if (code - CODE_BASE == CODE_GENERAL_ID) {
            selection = andSelection(selection, "_id=?");
            selectionArgs = withId(selectionArgs, uri);
        }
        return dbHelper.getWritableDatabase().delete(TABLE_NAME, selection, selectionArgs);
    }

    /**
     * The id goes last: args {"a"} with a URI ending in /5 give {"a", "5"}, which fills the _id=?
     * placeholder.
     */
    private static String[] withId(String[] selectionArgs, Uri uri) {
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, n);
        }
        args[n] = String.valueOf(ContentUris.parseId(uri));
        return args;
    }

    @Override
    public boolean handlesCode(int code) {
        return code == CODE_BASE + CODE_GENERAL || code == CODE_BASE + CODE_GENERAL_ID;
    }
}
