/*
 * Custom event record holding an event id, label, session id and a parameter string, stored as a
 * row in the app_event table and serialized by toJson with an md5 digest and the parsed
 * parameters. Id and label are cut to the project's maximum string length when set, and empty
 * values are ignored. The parameter string is JSON in which "#*##" markers are turned into commas
 * before parsing, except for two event ids whose parameters are a JSON array. fromCursor and
 * toContentValues use the columns that createTableSql declares.
 */
package com.zaltavia.statistics.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltavia.statistics.core.TrackEventTypes.EventType;
import com.zaltavia.statistics.projecttype.ProjectManager;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.DateUtils;
import com.zaltavia.statistics.util.Md5Utils;
import com.zaltavia.statistics.util.SdkLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppEvent extends StatRecord {
    public void setSessionId(String sessionId) {
        if (sessionId != null) {
            this.sessionId = sessionId;
        }
    }

    public void setEventId(String eventId) {
        // Empty or null ids are ignored; longer ids are cut by CommonUtils.limitLength to the
        // limit from ProjectManager, read on each call.
        if (!TextUtils.isEmpty(eventId)) {
            this.eventId = CommonUtils.limitLength(eventId, ProjectManager.getInstance().getMaxStringLength());
        }
    }

    public String getEventId() {
        return eventId;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put("occur_time", getTimestamp());
        contentValues.put("event_id", eventId);
        contentValues.put("event_label", eventLabel);
        contentValues.put("session_id", sessionId);
        contentValues.put("para_map", paraMap);
        return contentValues;
    }

    public void setEventLabel(String eventLabel) {
        // Same rule as setEventId: empty labels are skipped and long ones are cut to the project
        // limit.
        if (!TextUtils.isEmpty(eventLabel)) {
            this.eventLabel = CommonUtils.limitLength(eventLabel, ProjectManager.getInstance().getMaxStringLength());
        }
    }

    public void setParaMap(String paraMap) {
        // Only null is rejected; an empty string is kept, and toJson then leaves the parameters
        // out of both the digest and em.
        if (paraMap != null) {
            this.paraMap = paraMap;
        }
    }

    /**
     * Reads the current row; any exception is logged and a default record returned instead. Id and
     * label pass through the setters, so stored values are cut again to the limit in force now.
     */
    public static AppEvent fromCursor(Cursor cursor) {
        AppEvent appEvent = new AppEvent();
        try {
            fillFromCursor(cursor, appEvent);
            appEvent.setTimestamp(CursorUtils.getLongByColumn(cursor, "occur_time"));
            appEvent.setEventId(CursorUtils.getStringByColumn(cursor, "event_id"));
            appEvent.setEventLabel(CursorUtils.getStringByColumn(cursor, "event_label"));
            appEvent.setSessionId(CursorUtils.getStringByColumn(cursor, "session_id"));
            appEvent.setParaMap(CursorUtils.getStringByColumn(cursor, "para_map"));
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
            return new AppEvent();
        }

        return appEvent;
    }

    @Override
    protected void writeBody(ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        // Writes the single byte 0x09 that StatRecord.toBytes puts ahead of the length and the
        // JSON.
        byteArrayOutputStream.write(new byte[] { (byte) 0x09 });
    }

    public static String createTableSql() {
        // appendColumns must be called last, as it adds the shared columns and the closing
        // parenthesis.
        StringBuilder sb = new StringBuilder(321);
        sb.append("CREATE TABLE IF NOT EXISTS ").append("app_event").append(" (");
        sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("event_id").append(" TEXT NOT NULL,");
        sb.append("event_label").append(" TEXT NOT NULL,");
        sb.append("session_id").append(" TEXT NOT NULL,");
        sb.append("para_map").append(" TEXT NOT NULL,");
        sb.append("occur_time").append(" LONG,");
        appendColumns(sb);
        return sb.toString();
    }

    @Override
    public int getRecordType() {
        return EventType.LEGACY_APP_EVENT;
    }
    private String eventId = "";
    private String eventLabel = "";
    private String sessionId = "";
    private String paraMap = "";

    /**
     * The md5 is taken over the concatenated identity fields plus the parameters. For most events,
     * the parameters are re-serialized through JSONObject after the same "#*##" to comma step as
     * putParams, so they match "em"; for ZaltaViaAppList and WifiList, paraMap is used as-is,
     * because it holds a JSON array.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();
        StringBuilder sb = new StringBuilder();
        sb.append(appId);
        sb.append(deviceId);
        sb.append(appVersion);
        sb.append(DateUtils.formatTimestamp(timestamp));
        sb.append(eventId);
        sb.append(eventLabel);
        sb.append(sessionId);
        // Empty parameters add nothing to the digest input.
        if (!TextUtils.isEmpty(paraMap)) {
            try {
                // These two ids take the array path here and in putParams; adding an id to one
                // check needs the same change in the other to keep md5 and em consistent.
                if ("ZaltaViaAppList".equals(eventId) || "WifiList".equals(eventId)) {
                    sb.append(paraMap);
                } else {
                    // A paraMap that fails to parse is logged and left out of the digest, while
                    // the other fields still go in.
                    JSONObject paramObject = new JSONObject(paraMap.replaceAll("\\#\\*##", ","));
                    sb.append(paramObject.toString());
                }
            } catch (JSONException e) {
                SdkLogger.logErrorTrace(e);
            }
        }
        try {
            object.put("ei", eventId);
            object.put("el", eventLabel);
            object.put("si", sessionId);
            object.put("md5", Md5Utils.md5(sb.toString()));
            putParams(object);
        } catch (JSONException e) {
            SdkLogger.logErrorTrace(e);
        }
        return object;
    }

    /**
     * Adds the parameters as the "em" field. For the list events, paraMap is parsed as an array;
     * otherwise "#*##" markers are first turned into commas and the text is parsed as an object. A
     * parse failure here skips "em"; the caller has put "md5" before it.
     */
    private void putParams(JSONObject object) throws JSONException {
        if (!TextUtils.isEmpty(paraMap)) {
            // payload is used only in the object branch; the array branch parses paraMap
            // unchanged.
            String payload = paraMap.replaceAll("\\#\\*##", ",");
            if ("ZaltaViaAppList".equals(eventId) || "WifiList".equals(eventId)) {
                JSONArray paramsJsonArray = new JSONArray(paraMap);
                object.put("em", paramsJsonArray);
            } else {
                JSONObject paramsObject = new JSONObject(payload);
                object.put("em", paramsObject);
            }
        }
    }
}
