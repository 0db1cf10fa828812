/*
 * Represents one error report both as a row of the error_report table and as an upload JSON
 * object. It adds a message, a hash code and a repeat count to the fields kept by BaseEvent. Each
 * conversion calls the BaseEvent version first and then adds these three values. Rows are rebuilt
 * from a Cursor, where a failed read yields a blank default event, or from ContentValues.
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

/**
 * Persists one error report in the "error_report" table and uploads it as JSON.
 */
public class ExceptionEvent extends BaseEvent {

    /**
     * Message and hash start as empty strings, and their setters ignore null, so both NOT NULL
     * text columns always get a value.
     */
    private String mMessage = "";
    private String mMd5Code = "";
    /**
     * A new report counts one occurrence until setRepeat replaces it.
     */
    private int mRepeat = 1;

    public ExceptionEvent() {
        super("error_report");
    }

    public String getMd5Code() {
        return mMd5Code;
    }

    public void setMd5Code(String md5Code) {
        if(md5Code!=null) {
            mMd5Code = md5Code;
        }
    }

    public String getErrorMessage() {
        return mMessage;
    }

    public void setErrorMessage(String message) {
        if(message!=null) {
            mMessage = message;
        }
    }

    public int getRepeat() {
        return mRepeat;
    }

    public void setRepeat(int repeat) {
        mRepeat = repeat;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        cv.put("message", mMessage);
        cv.put("md5_code", mMd5Code);
        cv.put("repeat", mRepeat);
        return cv;
    }

    /**
     * Base fields are read first, then the three extra columns. Any exception is logged and a
     * fresh default event is returned, so callers never get a half-filled one.
     */
    public static ExceptionEvent toEvent(Cursor cursor) {
        ExceptionEvent event = new ExceptionEvent();
        try {
            setBaseEventParam(cursor, event);
            event.setErrorMessage(MyDatabaseUtils.getStringColumValue(cursor, "message"));
            event.setRepeat(MyDatabaseUtils.getIntColumValue(cursor, "repeat"));
            event.setMd5Code(MyDatabaseUtils.getStringColumValue(cursor, "md5_code"));
        } catch (Exception e) {
            LogUtils.logeForce(e);
            return new ExceptionEvent();
        }
        return event;
    }

    @Override
    public JSONObject toUploadJsonObject() {
        JSONObject uploadJsonObject = super.toUploadJsonObject();
        try {
            // Short keys: en holds the repeat count, ec the message and hc the hash. A
            // JSONException is only logged, so the object can come back without the later keys.
            uploadJsonObject.put("en",mRepeat);
            uploadJsonObject.put("ec",mMessage);
            uploadJsonObject.put("hc", mMd5Code);
        } catch (JSONException e) {
            LogUtils.logeForce(e);
        }

        return uploadJsonObject;
    }

    public static ExceptionEvent toEvent(ContentValues values) {
        ExceptionEvent event = new ExceptionEvent();
        setBaseEventParam(values,event);
        event.setErrorMessage(values.getAsString("message"));
        event.setRepeat(values.getAsInteger("repeat"));
        event.setMd5Code(values.getAsString("md5_code"));
        return event;
    }

    @Override
    protected void writeDataType(ByteArrayOutputStream out) throws IOException {
        // Writes one fixed byte as this event's data type, different from the byte SessionEvent
        // writes.
        out.write(new byte[]{10});
    }

    public static String getCreateTableSqlString() {
        StringBuilder sb = new StringBuilder(374);
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("error_report");
        sb.append(" (");
        sb.append("_id");
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("message");
        sb.append(" TEXT NOT NULL,");
        sb.append("repeat");
        sb.append(" INTERGER,");
        sb.append("md5_code");
        // The column list ends with a comma because appendBaseSqlString appends further columns
        // after it.
        sb.append(" TEXT NOT NULL,");

        appendBaseSqlString(sb);

        return sb.toString();
    }
}
