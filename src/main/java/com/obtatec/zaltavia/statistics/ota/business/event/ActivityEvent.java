/*
 * Event for an activity visit, adding a name, duration, session, referrer and real-time value to
 * the common fields. It converts to and from a database row, adds its keys to the base upload
 * JSON, tags its binary frame with type 8 and supplies its table schema.
 */
package com.obtatec.zaltavia.statistics.ota.business.event;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.MyDatabaseUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEvent extends BaseEvent {

	/**
	 * String fields start empty and their setters ignore null, so the NOT NULL text columns always
	 * get a value.
	 */
	private String mName = "";

	private long mRealTime = 0;

	private int mDuration = 0;

	private String mSessionId = "";

	private String mRefer = "";

	public String getName() {
		return mName;
	}

	public void setName(final String name) {
		if (name != null) {
			mName = name;
		}
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(final int duration) {
		mDuration = duration;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(final String sessionId) {
		if (sessionId != null) {
			mSessionId = sessionId;
		}
	}

	public String getRefer() {
		return mRefer;
	}

	public void setRefer(final String refer) {
		if (refer != null) {
			mRefer = refer;
		}
	}

	public long getRealTime() {
		return mRealTime;
	}

	public void setRealTime(final long realTime) {
		mRealTime = realTime;
	}

	@Override
	public ContentValues toContentValues() {
		final ContentValues values = super.toContentValues();
		values.put("name", mName);
		values.put("occur_time", getInvokeTime());
		values.put("duration", mDuration);
		values.put("session_id", mSessionId);
		values.put("refer", mRefer);
		values.put("realtime", mRealTime);
		return values;
	}

	public static ActivityEvent toEvent(final ContentValues values) {

		final ActivityEvent event = new ActivityEvent();
		setBaseEventParam(values, event);
		// duration and realtime must be present: getAsInteger and getAsLong return null for a
		// missing key, and unboxing that into the int and long setters throws
		// NullPointerException.
		event.setDuration(values.getAsInteger("duration"));
		event.setName(values.getAsString("name"));
		event.setRealTime(values.getAsLong("realtime"));
		event.setRefer(values.getAsString("refer"));
		event.setSessionId(values.getAsString("session_id"));
		return event;
	}

	public static ActivityEvent toEvent(final Cursor cursor) {
		final ActivityEvent event = new ActivityEvent();
		// Any failure reading a column discards the partly filled event and returns a fresh one
		// holding only defaults, with record index -1.
		try {
			setBaseEventParam(cursor, event);
			event.setDuration(MyDatabaseUtils.getIntColumValue(cursor,
					"duration"));
			event.setName(MyDatabaseUtils.getStringColumValue(cursor, "name"));
			event.setRealTime(MyDatabaseUtils.getLongColumValue(cursor,
					"realtime"));
			event.setRefer(MyDatabaseUtils.getStringColumValue(cursor, "refer"));
			event.setSessionId(MyDatabaseUtils.getStringColumValue(cursor,
					"session_id"));

		} catch (final Exception e) {
			LogUtils.logeForce(e);
			return new ActivityEvent();
		}
		return event;
	}

	@Override
	public JSONObject toUploadJsonObject() {
		// Adds the activity keys to the base JSON; a JSONException is logged and the keys put so
		// far are kept.
		JSONObject obj = super.toUploadJsonObject();
		try {
			obj.put("an", mName);
			obj.put("rt", mRealTime);
			obj.put("du", mDuration);
			obj.put("si", mSessionId);
			obj.put("re", mRefer);
		} catch (final JSONException e) {
			LogUtils.logeForce(e);
		}
		return obj;
	}

	@Override
	protected void writeDataType(final ByteArrayOutputStream outputStream) throws IOException {
		outputStream.write(new byte[] { 8 });
	}

	public ActivityEvent() {
		super("activity");
	}

	/**
	 * Builds, for example, "CREATE TABLE IF NOT EXISTS activity (_id INTEGER PRIMARY KEY
	 * AUTOINCREMENT,name TEXT NOT NULL,..." and lets appendBaseSqlString add the shared columns
	 * and close the statement; 304 is only the builder's starting capacity.
	 */
	public static String getCreateTableSqlString() {
		StringBuilder builder = new StringBuilder(304);
		builder.append(CREATE_TABLE_IF_NOT_EXISTS);
		builder.append("activity");
		builder.append(STRING_LEFT_BRACKETS);
		builder.append("_id");
		builder.append(INTEGER_PRIMARY_KEY_AUTOINCREMENT);
		builder.append("name");
		builder.append(TEXT_NOT_NULL);
		builder.append("duration");
		builder.append(INTEGER);
		builder.append("session_id");
		builder.append(TEXT_NOT_NULL);
		builder.append("refer");
		builder.append(TEXT_NOT_NULL);
		builder.append("realtime");
		builder.append(LONG);
		appendBaseSqlString(builder);
		return builder.toString();
	}

}
