/*
 * Reads the current cursor row as an exception event through ExceptionEvent.toEvent, for the error
 * report records.
 */
package com.obtatec.zaltavia.statistics.ota.database;

import android.database.Cursor;

import com.obtatec.zaltavia.statistics.ota.business.event.BaseEvent;
import com.obtatec.zaltavia.statistics.ota.business.event.ExceptionEvent;

public class ErrorEventParser extends AbsEventParser {
	
	@Override
	public BaseEvent toEvent(Cursor cursor) {
		return ExceptionEvent.toEvent(cursor);
	}
}
