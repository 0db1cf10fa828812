package com.obtatec.zaltavia.statistics.ota.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class TableOperatorFactory {

    /**
     * Type codes match those in EventParserFactory; an unknown code returns null, which the helper
     * stores without a check.
     */
    protected static final BaseTableOperator getTableOperator(Context context, int eventType, SQLiteDatabase db) {
        BaseTableOperator operator = null;
        switch (eventType) {
            case 0:
                operator = new SessionTableOperator(db);
                break;
            case 1:
                operator = new EventTableOperator(context, db);
                break;
            case 2:
                operator = new ActivityTableOperator(db);
                break;
            case 3:
                operator = new ExceptionTableOperator(db);
                break;
            default:
                break;
        }
        return operator;
    }
}
