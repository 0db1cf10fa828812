/*
 * Custom event carrying an event id, label, session id and parameter map string on top of the
 * common fields. It converts to and from a database row. For upload it adds an MD5 digest of key
 * fields and decodes the stored parameter string into JSON under "em". Its binary frame is tagged
 * with type 9.
 */
package com.obtatec.zaltavia.statistics.ota.business.event;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtatec.zaltavia.statistics.ota.util.DateTimeUtil;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.MD5Utils;
import com.obtatec.zaltavia.statistics.ota.util.MyDatabaseUtils;
import com.obtatec.zaltavia.statistics.ota.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义事件实体Bean
 */
public class AppEvent extends BaseEvent {

	private String mEventId;

	private String mEventLabel;

	private String mSessionId;

	private String mParamap;

	/**
	 * All four fields start empty, so their NOT NULL columns get a value even if no setter is
	 * called.
	 */
	public AppEvent() {
		super("app_event");
		mEventId = "";
		mEventLabel = "";
		mSessionId = "";
		mParamap = "";
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = super.toContentValues();
		values.put("event_id", mEventId);
		values.put("event_label", mEventLabel);
		values.put("session_id", mSessionId);
		values.put("para_map", mParamap);
		return values;
	}

	public void setSessionId(final String sid) {
		if (sid != null) {
			mSessionId = sid;
		}
	}

	public String getSessionId() {
		return mSessionId;
	}

	/**
	 * Unlike the other setters here, this one ignores values that Utils.isStringNull flags, so the
	 * id keeps its previous value.
	 */
	public void setEventId(final String eid) {
		if (!Utils.isStringNull(eid)) {
			mEventId = eid;
		}
	}

	public String getEventId() {
		return mEventId;
	}

	public void setEventLabel(final String label) {
		if (label != null) {
			mEventLabel = label;
		}
	}

	public String getEventLabel() {
		return mEventLabel;
	}

	public void setEventParamap(final String paramap) {
		if (paramap != null) {
			mParamap = paramap;
		}
	}

	public String getEventParamap() {
		return mParamap;
	}

	@Override
	public JSONObject toUploadJsonObject() {
		JSONObject obj = super.toUploadJsonObject();
		StringBuilder builder = new StringBuilder();
		// The digest input joins app id, uic, app version, formatted invoke time, event id, label
		// and session id with no separators; the parameter map is not part of it.
		builder.append(mAppId).append(mUic).append(mAppVersion)
				.append(DateTimeUtil.formatTime(mInvokeTime)).append(mEventId)
				.append(mEventLabel).append(mSessionId);
		// If the parameter map fails to parse, the exception is logged here. ei, el, si and md5
		// are still in the returned object; only em is missing.
		try {
			obj.put("ei", mEventId);
			obj.put("el", mEventLabel);
			obj.put("si", mSessionId);
			obj.put("md5", MD5Utils.getMD5String(builder.toString()));
			putEventParma(obj);
		} catch (JSONException e) {
			LogUtils.logeForce(e);
		}

		return obj;
	}

	private void putEventParma(JSONObject obj) throws JSONException {
		if (Utils.isStringNotNull(mParamap)) {
			// Stored maps use "#*##" in place of commas; for example {"a":1#*##"b":2} becomes
			// {"a":1,"b":2} before parsing.
			String replaceStr = mParamap.replaceAll(
					"\\#\\*##", ",");
			// For "ZaltaViaAppList" the raw stored string is parsed as a JSON array and the
			// replacement is not applied. A malformed value throws JSONException and "em" is left
			// out.
			if ("ZaltaViaAppList".equals(mEventId)) {
				obj.put("em", new JSONArray(mParamap));
			} else {
				obj.put("em", new JSONObject(replaceStr));
			}
		}
	}

	@Override
	protected void writeDataType(final ByteArrayOutputStream outputStream)
			throws IOException {
		outputStream
				.write(new byte[] { 9 });
	}

	public static AppEvent toEvent(final Cursor cursor) {
		final AppEvent event = new AppEvent();
		// Any failure while reading columns returns a fresh default event instead of a partial
		// one.
		try {
			setBaseEventParam(cursor, event);
			event.setEventId(MyDatabaseUtils.getStringColumValue(cursor,
					"event_id"));
			event.setEventLabel(MyDatabaseUtils.getStringColumValue(cursor,
					"event_label"));
			event.setSessionId(MyDatabaseUtils.getStringColumValue(cursor,
					"session_id"));
			event.setEventParamap(MyDatabaseUtils.getStringColumValue(cursor,
					"para_map"));
		} catch (final Exception e) {
			LogUtils.logeForce(e);
			return new AppEvent();
		}
		return event;
	}

	public static AppEvent toEvent(final ContentValues values) {
		// setBaseEventParam unboxes occur_time, so the values must include it; the record index is
		// not set and stays -1.
		final AppEvent event = new AppEvent();
		setBaseEventParam(values, event);
		event.setEventId(values
				.getAsString("event_id"));
		event.setEventLabel(values
				.getAsString("event_label"));
		event.setSessionId(values
				.getAsString("session_id"));
		event.setEventParamap(values
				.getAsString("para_map"));
		return event;
	}

	/**
	 * Event columns are appended before appendBaseSqlString, which adds the shared columns and the
	 * closing bracket; 321 is only the initial capacity.
	 */
	public static String getCreateTableSqlString() {
		StringBuilder builder = new StringBuilder(321);
		builder.append(CREATE_TABLE_IF_NOT_EXISTS);
		builder.append("app_event");
		builder.append(STRING_LEFT_BRACKETS);
		builder.append("_id");
		builder.append(INTEGER_PRIMARY_KEY_AUTOINCREMENT);
		builder.append("event_id");
		builder.append(TEXT_NOT_NULL);
		builder.append("event_label");
		builder.append(TEXT_NOT_NULL);
		builder.append("session_id");
		builder.append(TEXT_NOT_NULL);
		builder.append("para_map");
		builder.append(TEXT_NOT_NULL);
		appendBaseSqlString(builder);
		return builder.toString();
	}
}
