/*
 * Opens the shared SQLite database and passes its create and upgrade callbacks to each registered
 * handler in the order the handlers were added. SQLiteOpenHelper runs these callbacks only when
 * the database is opened, so handlers must be added before the first open, or their tables are
 * never created.
 */
package org.brivirel.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class HybridDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "hybrid.db";
    /**
     * Raising this number makes the next open call onUpgrade on every handler with the old and new
     * versions.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Kept so handlers can build content URIs, as PermissionTable does when it builds the URI
     * returned by insert.
     */
    private Context context;
    private List<DataHandler> handlers;

    public HybridDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        handlers = new ArrayList<DataHandler>();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DataHandler handler : handlers) {
            handler.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DataHandler handler : handlers) {
            handler.onUpgrade(db, oldVersion, newVersion);
        }
    }

    public void addHandler(DataHandler handler) {
        handlers.add(handler);
    }

    public void addHandlers(List<DataHandler> newHandlers) {
        handlers.addAll(newHandlers);
    }
}
