/*
 * Reads the current cursor row as an activity event through ActivityEvent.toEvent, for the
 * activity table's records.
 */
package com.obtatec.zaltavia.statistics.ota.database;

import android.database.Cursor;

import com.obtatec.zaltavia.statistics.ota.business.event.ActivityEvent;
import com.obtatec.zaltavia.statistics.ota.business.event.BaseEvent;

public class ActivityEventParser extends AbsEventParser {
	
	@Override
	public BaseEvent toEvent(Cursor cursor) {
		return ActivityEvent.toEvent(cursor);
	}
}
