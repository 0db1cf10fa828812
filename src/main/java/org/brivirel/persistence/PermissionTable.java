/*
 * Stores which permissions each app id holds, one row per (appId, permission) pair. When the class
 * loads it takes a block of codes from the provider and registers two paths: the whole table and
 * one row by numeric id. Queries accept both forms, inserts only the table form and skip duplicate
 * pairs, and deletes accept both. Update and getType keep the base class defaults.
 */
package org.brivirel.persistence;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class PermissionTable extends BaseTableHandler {
    public static final String TABLE_NAME = "permission";

    /**
     * The UNIQUE constraint makes a repeated (appId, permission) pair a conflict, and insert
     * ignores that conflict.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE permission(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "appId TEXT NOT NULL," + "permission TEXT NOT NULL,"
                    + "CONSTRAINT app_perm_unique UNIQUE (appId, permission)" + ")";
    private static final String TABLE_PATH = "permission";
    private static final String ID_PATH_PATTERN = TABLE_PATH + "/#";
    /**
     * Offsets within this table's code block; CODE_RESERVED is the end of the accepted range, so
     * only offsets 0 and 1 are handled.
     */
    private static final int CODE_PERMISSION = 0;
    private static final int CODE_PERMISSION_ID = 1;
    private static final int CODE_RESERVED = 2;

    /**
     * If this class is the first to call nextCodeBase, CODE_BASE is 100, so "permission" maps to
     * 100 and "permission/#" to 101.
     */
    private static final int CODE_BASE = HybridProvider.nextCodeBase();

    /**
     * Built once, on first use, from the provider authority.
     */
    private static Uri contentUri;

    static {
        HybridProvider.registerUriCode(TABLE_PATH, CODE_BASE + CODE_PERMISSION);
        HybridProvider.registerUriCode(ID_PATH_PATTERN, CODE_BASE + CODE_PERMISSION_ID);
    }

    private HybridDatabaseHelper dbHelper;

    public PermissionTable(HybridDatabaseHelper databaseHelper) {
        super();
        this.dbHelper = databaseHelper;
    }

    public static Uri getContentUri(Context context) {
        if (contentUri == null) {
            contentUri = Uri.parse("content://" + HybridProvider.getAuthority(context)
                    + "/" + TABLE_PATH);
        }
        return contentUri;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public Cursor query(int code, Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor ret = null;
        // Subtracting the base turns the matched code back into an offset; any other offset leaves
        // ret null.
        switch (code - CODE_BASE) {
            case CODE_PERMISSION:
                ret = dbHelper.getReadableDatabase().query(TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CODE_PERMISSION_ID:
                // For "permission/7", parseId gives 7, so the selection becomes "_id=7", or
                // "(caller clause) AND (_id=7)" when the caller gave one.
                selection = andSelection(selection,
                        PermissionTable.PermissionColumns._ID + '=' + ContentUris.parseId(uri));
                ret = dbHelper.getReadableDatabase().query(TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
        }
        return ret;
    }

    @Override
    public Uri insert(int code, Uri uri, ContentValues initialValues) {
        Uri ret = null;
        long rowId;
        switch (code - CODE_BASE) {
            case CODE_PERMISSION:
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // With CONFLICT_IGNORE a duplicate pair inserts nothing and rowId is -1, which is
                // appended to the returned URI as it is.
                rowId = db.insertWithOnConflict(TABLE_NAME, null, initialValues,
                        SQLiteDatabase.CONFLICT_IGNORE);
                ret = ContentUris.withAppendedId(getContentUri(dbHelper.getContext()), rowId);
                break;
        }
        return ret;
    }

    @Override
    public int delete(int code, Uri uri, String selection, String[] selectionArgs) {
        int affectedRows;
        switch (code - CODE_BASE) {
            // This case has no break: it narrows the selection to the row id and falls into the
            // table-wide delete below.
            case CODE_PERMISSION_ID:
                selection = andSelection(selection,
                        PermissionTable.PermissionColumns._ID + '=' + ContentUris.parseId(uri));
            case CODE_PERMISSION:
                affectedRows = dbHelper.getWritableDatabase().delete(PermissionTable.TABLE_NAME,
                        selection, selectionArgs);
                break;
            // Any other offset deletes nothing and reports zero rows.
            default:// reserve
                affectedRows = 0;
        }
        return affectedRows;
    }

    @Override
    public boolean handlesCode(int code) {
        // With a base of 100, this accepts 100 and 101 and rejects 102 and the matcher's -1.
        return code >= CODE_BASE && code < CODE_BASE + CODE_RESERVED;
    }

    /**
     * _ID from BaseColumns is "_id", the same name as the table's primary key, which the id-path
     * selection relies on.
     */
    public interface PermissionColumns extends BaseColumns {
        String COLUMN_APP_ID = "appId";
        String COLUMN_PERMISSION = "permission";
    }
}
