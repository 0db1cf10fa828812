/*
 * Represents one app session both as a row of the session table and as an upload JSON object. It
 * adds a session id, a duration, launch and connection flags and an interval to the fields kept by
 * BaseEvent. Each conversion calls the BaseEvent version first, then handles the five extra values
 * under the column names shared by both toEvent readers and the create-table string. On upload, a
 * hash is also computed from the app id, mUic, the formatted invoke time and the session id; the
 * row does not store this hash.
 */
package com.obtatec.zaltavia.statistics.ota.business.event;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtatec.zaltavia.statistics.ota.util.DateTimeUtil;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.MD5Utils;
import com.obtatec.zaltavia.statistics.ota.util.MyDatabaseUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionEvent extends BaseEvent{

    /**
     * Empty by default, and setSessionId ignores null, so the NOT NULL session_id column always
     * gets a value.
     */
    private String mSessionId = "";
    private int mDuration;
    private int mIsLaunch = 1;// 1为launch,0为普通session
    private int mIsConnected = 0;//是否联网, 0为缺省值,1为连接
    /**
     * Kept as a long in a LONG column and read back with getLongColumValue, unlike the int-valued
     * duration and flags.
     */
    private long mInterval = 0;

    public SessionEvent() {
        super("session");
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getDuration(int defaultValue) {
        return mDuration;
    }

    public void setSessionId(String sessionId) {
        if(sessionId!=null) {
            mSessionId = sessionId;
        }
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public long getInterval() {
        return mInterval;
    }

    public int getIsFirstLaunch() {
        return mIsLaunch;
    }

    public void setIsFirstLaunch(int isLaunch) {
        mIsLaunch = isLaunch;
    }

    public int getIsConnected() {
        return mIsConnected;
    }

    public void setIsConnected(int connected) {
        mIsConnected = connected;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        cv.put("session_id", mSessionId);
        cv.put("duration", mDuration);
        cv.put("is_launch", mIsLaunch);
        cv.put("interval", mInterval);
        cv.put("is_connected", mIsConnected);
        return cv;
    }

    /**
     * On any exception a fresh default event is returned instead.
     */
    public static SessionEvent toEvent(Cursor cursor) {
        SessionEvent event = new SessionEvent();
        try {
            // Base fields are read first, then the five session columns; a failure at any step
            // discards everything read so far.
            setBaseEventParam(cursor, event);
            event.setSessionId(MyDatabaseUtils.getStringColumValue(cursor, "session_id"));
            event.setDuration(MyDatabaseUtils.getIntColumValue(cursor, "duration"));
            event.setIsFirstLaunch(MyDatabaseUtils.getIntColumValue(cursor, "is_launch"));
            event.setInterval(MyDatabaseUtils.getLongColumValue(cursor, "interval"));
            event.setIsConnected(MyDatabaseUtils.getIntColumValue(cursor, "is_connected"));
        } catch (Exception e) {
            LogUtils.logeForce(e);
            return new SessionEvent();
        }
        return event;
    }

    /**
     * Reads the same keys that toContentValues writes, so a round trip through ContentValues
     * restores the five session fields.
     */
    public static SessionEvent toEvent(ContentValues values) {
        SessionEvent event = new SessionEvent();
        setBaseEventParam(values,event);
        event.setSessionId(values.getAsString("session_id"));
        event.setDuration(values.getAsInteger("duration"));
        event.setIsFirstLaunch(values.getAsInteger("is_launch"));
        event.setInterval(values.getAsLong("interval"));
        event.setIsConnected(values.getAsInteger("is_connected"));
        return event;
    }

    @Override
    protected void writeDataType(ByteArrayOutputStream out) throws IOException{
        // Writes one fixed byte as this event's data type, different from the byte ExceptionEvent
        // writes.
        out.write(new byte[]{7});
    }

    public static String getCreateTableSqlString() {
        StringBuilder sb = new StringBuilder(303);
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("session");
        sb.append(" (");
        sb.append("_id");
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("session_id");
        sb.append(" TEXT NOT NULL,");
        sb.append("duration");
        sb.append(" INTERGER,");
        sb.append("is_launch");
        sb.append(" INTERGER,");
        sb.append("interval");
        sb.append(" LONG,");
        sb.append("is_connected");
        sb.append(" INTERGER,");

        // The trailing comma above lets appendBaseSqlString continue the column list.
        appendBaseSqlString(sb);

        return sb.toString();
    }

    @Override
    public JSONObject toUploadJsonObject() {
        JSONObject uploadJsonObject = super.toUploadJsonObject();

        StringBuilder md5Builder = new StringBuilder();
        // The hash input joins app id, mUic, formatted invoke time and session id with no
        // separators. For example, "a", "b", a formatted time "T" and "s" give "abTs", so
        // reordering the appends changes the hash.
        md5Builder.append(mAppId).append(mUic).append(DateTimeUtil.formatTime(mInvokeTime)).append(mSessionId);

        try {
            // Keys: fl is the launch flag, ic the connection flag, du the duration, si the session
            // id and in the interval. A JSONException is only logged, which leaves the object
            // without the keys not yet put.
            uploadJsonObject.put("fl", mIsLaunch);
            uploadJsonObject.put("ic", mIsConnected);
            uploadJsonObject.put("du", mDuration);
            uploadJsonObject.put("si", mSessionId);
            uploadJsonObject.put("in", mInterval);
            uploadJsonObject.put("md5", MD5Utils.getMD5String(md5Builder.toString()));
        } catch (JSONException e) {
            LogUtils.logeForce(e);
        }
        return uploadJsonObject;
    }
}
