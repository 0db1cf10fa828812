/*
 * Reads the current cursor row as an app event through AppEvent.toEvent, for the app event
 * records.
 */
package com.obtatec.zaltavia.statistics.ota.database;

import android.database.Cursor;

import com.obtatec.zaltavia.statistics.ota.business.event.AppEvent;
import com.obtatec.zaltavia.statistics.ota.business.event.BaseEvent;

public class AppEventParser extends AbsEventParser {

	@Override
	public BaseEvent toEvent(Cursor cursor) {
		return AppEvent.toEvent(cursor);
	}
}
