/*
 * Parses session rows by handing the cursor's current row to SessionEvent.toEvent and returning
 * its result.
 */
package com.obtatec.zaltavia.statistics.ota.database;

import android.database.Cursor;

import com.obtatec.zaltavia.statistics.ota.business.event.BaseEvent;
import com.obtatec.zaltavia.statistics.ota.business.event.SessionEvent;

public class SessionEventParser extends AbsEventParser {

    @Override
    public BaseEvent toEvent(Cursor cursor){
        return SessionEvent.toEvent(cursor);
    }
}
