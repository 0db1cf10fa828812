/*
 * Base for stored records: holds the common device, app and environment fields, maps them to
 * ContentValues for a table row and back through fillFromCursor, and serializes them to JSON.
 * toBytes frames a record as the subclass's body bytes, a two-byte length and the JSON text,
 * building toJson twice. Subclasses add their own columns and keys by calling the super methods
 * first, and their createTableSql calls appendColumns last to add the shared columns. save passes
 * the record to DataManager.
 */
package com.zaltavia.statistics.session;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.datamanager.DataManager;
import com.zaltavia.statistics.util.ByteUtils;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.DateUtils;
import com.zaltavia.statistics.util.DeviceInfo;
import com.zaltavia.statistics.util.SdkLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatRecord {

    protected long timestamp;
    /**
     * Stays "**" unless a non-empty network type is given; the setters here skip empty strings.
     */
    private String networkType = "**";
    protected String appVersion = "";
    private String wifiMac = "";
    private String baseStation = "";
    /**
     * Column type with a trailing comma, used for the shared columns that allow null.
     */
    private static final Object TEXT_SUFFIX = " TEXT,";

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Field initializers such as appId and deviceId run before this body, so every field is set by
     * the time a subclass constructor runs.
     */
    protected StatRecord() {
        appVersion = ZaltaViaManager.getAppVersion();
    }

    public void setAppVersion(String appVersion) {
        if (!TextUtils.isEmpty(appVersion)) {
            this.appVersion = appVersion;
        }
    }

    public void setNetworkType(String networkType) {
        if (!TextUtils.isEmpty(networkType)) {
            this.networkType = networkType;
        }
    }

    public void setWifiMac(String wifiMac) {
        if (!TextUtils.isEmpty(wifiMac)) {
            this.wifiMac = wifiMac;
        }
    }

    public void setBaseStation(String baseStation) {
        if (!TextUtils.isEmpty(baseStation)) {
            this.baseStation = baseStation;
        }
    }

    /**
     * Set from ZaltaViaManager and CommonUtils at construction time, not at serialization time.
     */
    protected String appId = ZaltaViaManager.getAppId();

    /** deviceId */
    protected String deviceId = CommonUtils.getDeviceId();

    /** channel */
    private String channel = DeviceInfo.deviceKey;

    private String sdkVersion = ZaltaViaManager.getSdkVersion();
    private String userId = "**";
    private String gps = "";
    private String address = "";

    @Override
    public String toString() {
        return toContentValues().toString();
    }

    public void setGps(String gps) {
        if (!TextUtils.isEmpty(gps)) {
            this.gps = gps;
        }
    }

    public void setAddress(String address) {
        if (!TextUtils.isEmpty(address)) {
            this.address = address;
        }
    }

    public void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId;
        }
    }

    /**
     * Holds only the fields that have columns; app id, device id, user id, channel and SDK version
     * are not stored, so a reloaded record takes them from its field defaults.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("network_type", networkType);
        contentValues.put("app_version", appVersion);
        contentValues.put("wifi_hot_spot_mac", wifiMac);
        contentValues.put("base_station_info", baseStation);
        contentValues.put("gps_info", gps);
        contentValues.put("address", address);
        return contentValues;
    }

    /**
     * Frame layout: marker bytes from writeBody, then the JSON length as two bytes from
     * ByteUtils.intToBytes, then the JSON in the platform default charset. Any exception is logged
     * and an empty array returned.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            writeBody(byteArrayOutputStream);
            writeLength(byteArrayOutputStream);
            writeJson(byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
        } finally {
            CommonUtils.closeQuietly(byteArrayOutputStream);
        }

        return new byte[] {};
    }

    private void writeLength(ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        // Counts bytes, not chars, in the default charset, matching what writeJson writes; toJson
        // is rebuilt here and again there, so both calls must give the same text.
        int length = toJson().toString().getBytes().length;
        byteArrayOutputStream.write(ByteUtils.intToBytes(length, 2));
    }

    public abstract int getRecordType();

    protected abstract void writeBody(ByteArrayOutputStream byteArrayOutputStream) throws IOException;

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("ai", appId);
            object.put("im", deviceId);
            object.put("av", appVersion);
            object.put("on", networkType);
            object.put("un", userId);
            object.put("cm", channel);
            object.put("wm", wifiMac);
            object.put("bi", baseStation);
            // Time is sent formatted by DateUtils, not as raw milliseconds.
            object.put("et", DateUtils.formatTimestamp(timestamp));
            object.put("kv", sdkVersion);
            object.put("gps", gps);
            object.put("ar", address);
        } catch (JSONException e) {
            SdkLogger.logErrorTrace(e);
        }
        return object;
    }

    private void writeJson(ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        byteArrayOutputStream.write(toJson().toString().getBytes());
    }

    /**
     * Reads only the shared columns plus _id into rowId; each subclass's fromCursor calls this
     * first and then sets its own fields and timestamp.
     */
    protected static void fillFromCursor(Cursor cursor, StatRecord statRecord) {
        statRecord.setNetworkType(CursorUtils.getStringByColumn(cursor, "network_type"));
        statRecord.setAppVersion(CursorUtils.getStringByColumn(cursor, "app_version"));
        statRecord.setBaseStation(CursorUtils.getStringByColumn(cursor, "base_station_info"));
        statRecord.setWifiMac(CursorUtils.getStringByColumn(cursor, "wifi_hot_spot_mac"));
        statRecord.setAddress(CursorUtils.getStringByColumn(cursor, "address"));
        statRecord.setGps(CursorUtils.getStringByColumn(cursor, "gps_info"));
        statRecord.setRowId(CursorUtils.getLongByColumn(cursor, "_id"));
    }

    /**
     * Appends the shared column definitions and the closing ");", so it must be the last call when
     * building a CREATE TABLE statement; the last column has no trailing comma.
     */
    public static final void appendColumns(StringBuilder stringBuilder) {
        stringBuilder.append("gps_info").append(TEXT_SUFFIX);
        stringBuilder.append("address").append(TEXT_SUFFIX);
        stringBuilder.append("app_version").append(" TEXT NOT NULL,");
        stringBuilder.append("network_type").append(" TEXT NOT NULL,");
        stringBuilder.append("wifi_hot_spot_mac").append(TEXT_SUFFIX);
        stringBuilder.append("base_station_info").append(" TEXT ");
        stringBuilder.append(");");
    }

    /**
     * Hands the record to DataManager for storage.
     */
    public void save(Context context) {
        DataManager.getInstance(context).add(this);
    }

    /**
     * Stays -1 until fillFromCursor sets it from the _id column.
     */
    private long rowId = -1;

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }
}
