/*
 * Converts between database rows and event objects: subclasses read one cursor row, and writing
 * uses the event's own ContentValues.
 */
package com.obtatec.zaltavia.statistics.ota.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtatec.zaltavia.statistics.ota.business.event.BaseEvent;

public abstract class AbsEventParser {
	public abstract BaseEvent toEvent(Cursor cursor);
	
	public ContentValues toContentValues(BaseEvent event) {
		return event.toContentValues();
	}
}
