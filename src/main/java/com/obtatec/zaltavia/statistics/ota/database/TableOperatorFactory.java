/*
 * Builds the table operator for an event type by pairing each of the four types with its table
 * class. All of them share the given database, and only the app-event operator also receives the
 * context.
 */
package com.obtatec.zaltavia.statistics.ota.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obtatec.zaltavia.statistics.ota.Constants;

public class TableOperatorFactory {

    protected static final BaseTableOperator getTableOperator(Context context, int eventType, SQLiteDatabase db) {
        BaseTableOperator operator = null;
        switch (eventType) {
            case Constants.EventType.SESSION:
                operator = new SessionTableOperator(db);
                break;
            case Constants.EventType.APP_EVENT:
                operator = new EventTableOperator(context, db);
                break;
            case Constants.EventType.ACTIVITY:
                operator = new ActivityTableOperator(db);
                break;
            case Constants.EventType.ERROR_REPORT:
                operator = new ExceptionTableOperator(db);
                break;
            // Any other type returns null, and LocalDatabaseHelper would store that null in its
            // table map.
            default:
                break;
        }
        return operator;
    }
}
