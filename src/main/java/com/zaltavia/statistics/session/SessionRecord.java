/*
 * Stores one app session as a StatRecord: its id, duration, launch flag, interval, last quit time
 * and upload flag. The fields are used three ways. toContentValues and createTableSql define the
 * session table row, and fromCursor rebuilds a record from that row. toJson emits the short-keyed
 * upload form, with an md5 over app id, device id, formatted start time and session id. The
 * inherited timestamp is stored as start_time.
 */
package com.zaltavia.statistics.session;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.core.TrackEventTypes.EventType;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.DateUtils;
import com.zaltavia.statistics.util.Md5Utils;
import com.zaltavia.statistics.util.SdkLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session会话记录（应用启动，应用退出）
 */
public class SessionRecord extends StatRecord {

	/**
	 * Never null, because setSessionId ignores null; toJson and the NOT NULL column therefore get
	 * at least an empty string.
	 */
	private String sessionId = "";
	private int duration = 0;
	private int isLaunch = 1;
	/**
	 * It has no setter and fromCursor does not read it back, so it stays 0 in every record built
	 * here.
	 */
	private int isConnected = 0;
	private long interval = 0;
	/**
	 * Defaults to -1 until setLastQuitTime is called.
	 */
	private long lastQuitTime = -1;
	private int hasUploaded = 0;

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setSessionId(String sessionId) {
		if (sessionId != null) {
			this.sessionId = sessionId;
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setLastQuitTime(long lastQuitTime) {
		this.lastQuitTime = lastQuitTime;
	}

	public long getLastQuitTime() {
		return lastQuitTime;
	}

	public void setIsLaunch(int isLaunch) {
		this.isLaunch = isLaunch;
	}

	public void setHasUploaded(int hasUploaded) {
		this.hasUploaded = hasUploaded;
	}

	public int getHasUploaded() {
		return hasUploaded;
	}

	@Override
	public int getRecordType() {
		return EventType.SESSION;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = super.toContentValues();
		values.put("start_time", timestamp);
		values.put("session_id", sessionId);
		values.put("duration", duration);
		values.put("is_launch", isLaunch);
		values.put("interval", interval);
		values.put("is_connected", isConnected);
		values.put("last_quit_time", lastQuitTime);
		values.put("has_uploaded", hasUploaded);
		return values;
	}

	@Override
	protected void writeBody(ByteArrayOutputStream bao) throws IOException {
		// The body is this single byte; its value does not depend on any field.
		bao.write(new byte[] { 0x7 });
	}

	@Override
	public JSONObject toJson() {
		JSONObject object = super.toJson();
		StringBuilder md5 = new StringBuilder();
		// The parts are joined with no separator, so the md5 changes if the app id, device id,
		// formatted start time or session id changes.
		md5.append(appId).append(deviceId).append(DateUtils.formatTimestamp(timestamp));
		md5.append(sessionId);
		try {
			object.put("fl", isLaunch);
			object.put("ic", isConnected);
			object.put("du", duration);
			object.put("si", sessionId);
			object.put("in", interval);
			object.put("md5", Md5Utils.md5(md5.toString()));
		} catch (JSONException e) {
			SdkLogger.logErrorTrace(e);
		}
		return object;
	}

	/**
	 * 从cursor对象中构建SessionRecord对象，出现异常时使用new来创建，并填充base数据
	 */
	public static SessionRecord fromCursor(Cursor cursor) {
		SessionRecord record = new SessionRecord();
		try {
			fillFromCursor(cursor, record);
			record.setTimestamp(CursorUtils.getLongByColumn(cursor, "start_time"));
			record.setSessionId(CursorUtils.getStringByColumn(cursor, "session_id"));
			record.setDuration(CursorUtils.getIntByColumn(cursor, "duration"));
			record.setIsLaunch(CursorUtils.getIntByColumn(cursor, "is_launch"));
			record.setInterval(CursorUtils.getLongByColumn(cursor, "interval"));
			record.setLastQuitTime(CursorUtils.getLongByColumn(cursor, "last_quit_time"));
			record.setHasUploaded(CursorUtils.getIntByColumn(cursor, "has_uploaded"));
		} catch (Exception e) {
			SdkLogger.logErrorTrace(e);
			// On any failure the partly filled record is dropped and a fresh default one is
			// returned, so callers never get null.
			record = new SessionRecord();
		}
		return record;
	}

	public static String createTableSql() {
		StringBuilder sql = new StringBuilder(303);
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append("session").append(" (");
		sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("session_id").append(" TEXT NOT NULL,");
		sql.append("duration").append(" INTERGER,");
		sql.append("is_launch").append(" INTERGER,");
		sql.append("interval").append(" LONG,");
		sql.append("is_connected").append(" INTERGER,");
		sql.append("start_time").append(" LONG,");
		sql.append("last_quit_time").append(" LONG,");
		sql.append("has_uploaded").append(" INTERGER,");
		// The last column above ends with a comma, so appendColumns must add the inherited columns
		// and close the statement.
		appendColumns(sql);
		return sql.toString();
	}
}
