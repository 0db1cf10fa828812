/*
 * Error record holding a message, a short hash code and a repeat count, stored in the error_report
 * table with its timestamp in the error_time column, and serialized to JSON under en, ec and hc on
 * top of StatRecord's common fields. Null strings passed to the setters are ignored.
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

public class ErrorRecord extends StatRecord {

    public void setShortHashCode(String shortHashCode) {
        if (shortHashCode != null) {
            this.shortHashCode = shortHashCode;
        }
    }

    public void setMessage(String message) {
        if (message != null) {
            this.message = message;
        }
    }

    /**
     * Accepted as given with no range check; a new record starts at 1.
     */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put("message", message);
        contentValues.put("short_hash_code", shortHashCode);
        contentValues.put("error_time", getTimestamp());
        contentValues.put("repeat", repeat);
        return contentValues;
    }

    /**
     * Fills from the cursor's current row; on any exception it logs and returns a new default
     * record, so callers never get null.
     */
    public static ErrorRecord fromCursor(Cursor cursor) {
        ErrorRecord errorRecord = new ErrorRecord();
        try {
            fillFromCursor(cursor, errorRecord);
            errorRecord.setTimestamp(CursorUtils.getLongByColumn(cursor, "error_time"));
            errorRecord.setMessage(CursorUtils.getStringByColumn(cursor, "message"));
            errorRecord.setRepeat(CursorUtils.getIntByColumn(cursor, "repeat"));
            errorRecord.setShortHashCode(CursorUtils.getStringByColumn(cursor, "short_hash_code"));
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
            return new ErrorRecord();
        }

        return errorRecord;
    }

    @Override
    protected void writeBody(ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        // Writes the single byte 0x0a that StatRecord.toBytes puts ahead of the length and the
        // JSON.
        byteArrayOutputStream.write(new byte[] { (byte) 0x0a });
    }

    @Override
    public int getRecordType() {
        return EventType.EXCEPTION;
    }
    private String message = "";
    private String shortHashCode = "";
    private int repeat = 1;

    @Override
    public JSONObject toJson() {
        // A JSON error is logged and the object is returned with whatever fields were put before
        // it.
        JSONObject object = super.toJson();
        try {
            object.put("en", repeat);
            object.put("ec", message);
            object.put("hc", shortHashCode);
        } catch (JSONException e) {
            SdkLogger.logErrorTrace(e);
        }
        return object;
    }

    public static String createTableSql() {
        // The columns here match the keys of toContentValues; appendColumns adds the shared ones
        // and closes the statement.
        StringBuilder sb = new StringBuilder(374);
        sb.append("CREATE TABLE IF NOT EXISTS ").append("error_report").append(" (");
        sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("message").append(" TEXT NOT NULL,");
        sb.append("repeat").append(" INTERGER,");
        sb.append("short_hash_code").append(" TEXT NOT NULL,");
        sb.append("error_time").append(" LONG,");
        appendColumns(sb);
        return sb.toString();
    }
}
