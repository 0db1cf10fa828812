/*
 * Record with a page name, start time, duration, session id, referrer and realtime value, stored
 * as a row in the activity table, reloaded from a cursor, and serialized to JSON and to a framed
 * byte form through StatRecord. Setters ignore null or out-of-range input, so fields keep their
 * empty or zero defaults. fromCursor and toContentValues use the same column names that
 * createTableSql declares.
 */
package com.zaltavia.statistics.session;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.core.TrackEventTypes.EventType;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.SdkLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRecord extends StatRecord {

    public void setPageName(String pageName) {
        if (pageName != null) {
            this.pageName = pageName;
        }
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        // Values below 1 are ignored, so passing 0 or a negative number leaves the previous value,
        // which is 0 by default.
        if (duration >= 1) {
            this.duration = duration;
        }
    }

    public void setSessionId(String sessionId) {
        // A null id is only logged; the field keeps its previous value, empty by default.
        if (sessionId == null) {
            SdkLogger.logDebug("", SdkLogger.buildCallerLabel("setSessionId") + "current session is null");
        } else {
            this.sessionId = sessionId;
        }
    }

    public void setRefer(String refer) {
        if (refer != null) {
            this.refer = refer;
        }
    }

    public void setRealtime(long realtime) {
        this.realtime = realtime;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put("name", pageName);
        // The inherited timestamp goes into the start_time column, which fromCursor reads back
        // into it.
        contentValues.put("start_time", getTimestamp());
        contentValues.put("duration", duration);
        contentValues.put("session_id", sessionId);
        contentValues.put("refer", refer);
        contentValues.put("realtime", realtime);
        return contentValues;
    }

    private String pageName = "";

    private long realtime = 0;

    private int duration = 0;
    private String sessionId = "";
    private String refer = "";

    /**
     * Builds a record from the cursor's current row; on any failure it logs and returns a fresh
     * record with defaults instead of a partly filled one.
     */
    public static ActivityRecord fromCursor(Cursor cursor) {
        ActivityRecord activityRecord = new ActivityRecord();
        try {
            fillFromCursor(cursor, activityRecord);
            activityRecord.setTimestamp(CursorUtils.getLongByColumn(cursor, "start_time"));
            activityRecord.setDuration(CursorUtils.getIntByColumn(cursor, "duration"));
            activityRecord.setPageName(CursorUtils.getStringByColumn(cursor, "name"));
            activityRecord.setRealtime(CursorUtils.getLongByColumn(cursor, "realtime"));
            activityRecord.setRefer(CursorUtils.getStringByColumn(cursor, "refer"));
            activityRecord.setSessionId(CursorUtils.getStringByColumn(cursor, "session_id"));
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
            return new ActivityRecord();
        }

        return activityRecord;
    }

    @Override
    public JSONObject toJson() {
        // Adds the page fields under short keys to the common fields from StatRecord; a JSON error
        // is logged and the object is returned as far as it was filled.
        JSONObject object = super.toJson();
        try {
            object.put("an", pageName);
            object.put("rt", realtime);
            object.put("du", duration);
            object.put("si", sessionId);
            object.put("re", refer);
        } catch (JSONException e) {
            SdkLogger.logErrorTrace(e);
        }
        return object;
    }

    @Override
    protected void writeBody(ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        // Writes the single byte 0x08 that StatRecord.toBytes puts ahead of the length and the
        // JSON.
        byteArrayOutputStream.write(new byte[] { (byte) 0x08 });
    }

    public static String createTableSql() {
        // appendColumns adds the shared columns and the closing parenthesis, so it must be the
        // last call here.
        StringBuilder sb = new StringBuilder(304);
        sb.append("CREATE TABLE IF NOT EXISTS ").append("activity")
                .append(" (");
        sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("name").append(" TEXT NOT NULL,");
        sb.append("duration").append(" INTERGER,");
        sb.append("session_id").append(" TEXT NOT NULL,");
        sb.append("refer").append(" TEXT NOT NULL,");
        sb.append("realtime").append(" LONG,");
        sb.append("start_time").append(" LONG,");
        appendColumns(sb);
        return sb.toString();
    }

    @Override
    public int getRecordType() {
        return EventType.ACTIVITY;
    }

}
