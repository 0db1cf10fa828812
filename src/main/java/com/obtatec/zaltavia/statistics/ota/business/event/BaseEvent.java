/*
 * Holds the fields common to every stored and uploaded event and turns them into three forms. The
 * first is a ContentValues row for the event's table. The second is a JSON object with short keys
 * for upload. The third is a binary frame of a type byte, a two-byte length and that JSON text.
 * Subclasses call super in toContentValues and toUploadJsonObject and add their own keys, and they
 * supply the type byte through writeDataType. They build their table schema by appending their own
 * columns before appendBaseSqlString. The two static setBaseEventParam methods restore the common
 * fields from a cursor row or from ContentValues.
 */
package com.obtatec.zaltavia.statistics.ota.business.event;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtatec.zaltavia.statistics.ota.util.ByteUtil;
import com.obtatec.zaltavia.statistics.ota.util.DateTimeUtil;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.MyDatabaseUtils;
import com.obtatec.zaltavia.statistics.ota.util.SystemPropUtils;
import com.obtatec.zaltavia.statistics.ota.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分析数据基本结构定义，生成用户提交数据包的基础
 * 
 */
public abstract class BaseEvent {

	private String mPackageName;

	protected String mAppId;

	private String mChannelId;

	private String mTableName;

	private String mNetworkType;

	protected String mAppVersion;

	private String mWifiHotSpotMac;

	private String mBaseStationInfo;

	/**
	 * mUic, mModel, mSdkVersion and mUploadNetworkType are not part of toContentValues. An event
	 * read back from the database therefore gets them from the constructor at read time, or from a
	 * later setter, instead of from the row.
	 */
	protected String mUic;

	private String mModel;

	private String mSdkVersion;

	private String mUploadNetworkType;

	private String mGpsInfo;

	private String mAddress;

	/**
	 * Stays -1 unless it is read from a cursor's _id column or set directly.
	 */
	private long mRecordIndex;

	// 此事件产生的毫秒数
	protected long mInvokeTime;

	/**
	 * Every string field gets a non-null default, which matters for the NOT NULL columns of the
	 * schema.
	 */
	protected BaseEvent(String tableName) {
		mPackageName = "";
		mAppId = "";
		mChannelId = "";
		mTableName = "";
		mNetworkType = "**";
		mAppVersion = "";
		mWifiHotSpotMac = "";
		mBaseStationInfo = "";
		mUic = Utils.getUic();
		mModel = SystemPropUtils.ZALTAVIA_NEED_MODEL;
		mSdkVersion = "ota_3.0.1.g";
		mUploadNetworkType = "**";
		mGpsInfo = "";
		mAddress = "";
		mRecordIndex = -1;
		mTableName = tableName;
	}

	protected String getTableName() {
		return mTableName;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(final String packageName) {
		if (packageName != null) {
			mPackageName = packageName;
		}
	}

	public long getInvokeTime() {
		return mInvokeTime;
	}

	public void setInvokeTime(final long time) {
		mInvokeTime = time;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(final String appId) {
		if (appId != null) {
			mAppId = appId;
		}
	}

	public String getNetworkType() {
		return mNetworkType;
	}

	public void setNetworkType(final String networkType) {
		if (null != networkType) {
			mNetworkType = networkType;
		}
	}

	public String getChannelId() {
		return mChannelId;
	}

	/**
	 * Unlike the other setters, this one accepts null; channel_id is declared as plain TEXT, so a
	 * null value fits the schema.
	 */
	public void setChannelId(final String channelId) {
		mChannelId = channelId;
	}

	public String getAppVersion() {
		return mAppVersion;
	}

	public void setAppVersion(String appVersion) {
		if (appVersion != null) {
			mAppVersion = appVersion;
		}
	}

	public String getWifiHotSpotMac() {
		return mWifiHotSpotMac;
	}

	/**
	 * Values flagged by Utils.isStringNull are dropped, keeping the empty default or the earlier
	 * value.
	 */
	public void setWifiHotSpotMac(final String wifiHotSpotMac) {
		if (!Utils.isStringNull(wifiHotSpotMac)) {
			mWifiHotSpotMac = wifiHotSpotMac;
		}
	}

	public String getBaseStationInfo() {
		return mBaseStationInfo;
	}

	public void setBaseStationInfo(String baseStationInfo) {
		if (!Utils.isStringNull(baseStationInfo)) {
			mBaseStationInfo = baseStationInfo;
		}
	}

	public void setUploadNetworkType(final String networkType) {
		if (!Utils.isStringNull(networkType)) {
			mUploadNetworkType = networkType;
		}
	}

	@Override
	public String toString() {
		// Shows the database row form, so fields not stored there, such as uic and model, do not
		// appear.
		return toContentValues().toString();
	}

	public String getGpsInfo() {
		return mGpsInfo;
	}

	public void setGpsInfo(String gpsInfo) {
		if (!Utils.isStringNull(gpsInfo)) {
			mGpsInfo = gpsInfo;
		}
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		if (!Utils.isStringNull(address)) {
			mAddress = address;
		}
	}

	public ContentValues toContentValues() {
		// Keys equal the column names in appendBaseSqlString; _id is left out so the database
		// assigns it.
		final ContentValues values = new ContentValues();
		values.put("package_name", mPackageName);
		values.put("app_id", mAppId);
		values.put("channel_id", mChannelId);
		values.put("network_type", mNetworkType);
		values.put("app_version", mAppVersion);
		values.put("occur_time", mInvokeTime);
		values.put("wifi_hot_spot_mac", mWifiHotSpotMac);
		values.put("base_station_info", mBaseStationInfo);
		values.put("gps_info", mGpsInfo);
		values.put("address", mAddress);
		return values;
	}

	abstract protected void writeDataType(final ByteArrayOutputStream outputStream)
			throws IOException;

	/**
	 * Frame layout: the type byte from the subclass, two length bytes, then the JSON text. With a
	 * one-byte tag, a 120-byte JSON body gives a 123-byte result. Any exception is logged and
	 * yields an empty array, and the stream is closed either way.
	 */
	public byte[] toUploadByteArray() {

		ByteArrayOutputStream baoStream = null;
		try {
			baoStream = new ByteArrayOutputStream();
			writeDataType(baoStream);
			writeDataLength(baoStream);
			writeEvent(baoStream);
			return baoStream.toByteArray();
		} catch (final Exception e) {
			LogUtils.logeForce(e);
		} finally {
			Utils.closeIOStream(baoStream);
		}

		return new byte[0];
	}

	private void writeDataLength(final ByteArrayOutputStream outputStream)
			throws IOException {
		// The length comes from its own call to toUploadJsonObject, separate from writeEvent. That
		// method must therefore return the same text on both calls, or the length would not match
		// the body. Both calls use the platform default charset.
		final byte[] dataLenBuf = toUploadJsonObject().toString().getBytes();
		final int dataLen = dataLenBuf.length;
		// Two bytes hold lengths from 0 to 65535; the byte order is whatever ByteUtil.intToByte
		// produces.
		final byte[] dataLenData = ByteUtil.intToByte(dataLen, 2);
		outputStream.write(dataLenData);

	}

	public JSONObject toUploadJsonObject() {
		// A JSONException is logged and the keys put before it are kept; subclasses add their own
		// keys to this object.
		final JSONObject obj = new JSONObject();
		try {
			obj.put("ai", mAppId);
			obj.put("im", mUic);
			obj.put("av", mAppVersion);
			obj.put("on", mNetworkType);
			obj.put("un", mUploadNetworkType);
			obj.put("cm", mModel);
			obj.put("wm", mWifiHotSpotMac);
			obj.put("bi", mBaseStationInfo);
			// The upload carries a formatted time string, while the row stores raw milliseconds in
			// occur_time.
			obj.put("et", DateTimeUtil.formatTime(mInvokeTime));
			obj.put("kv", mSdkVersion);
			obj.put("gps", mGpsInfo);
			obj.put("ar", mAddress);
		} catch (final JSONException e) {
			LogUtils.logeForce(e);
		}
		return obj;
	}

	private void writeEvent(final ByteArrayOutputStream outputStream)
			throws IOException {
		final String dataStr = toUploadJsonObject().toString();
		final byte[] dataBuf = dataStr.getBytes();
		outputStream.write(dataBuf);
	}

	/**
	 * Most setters skip null or flagged values, so defaults stay in place for null columns; the
	 * _id column becomes the record index.
	 */
	protected static void setBaseEventParam(final Cursor cursor,
			final BaseEvent event) {
		event.setPackageName(MyDatabaseUtils.getStringColumValue(cursor,
				"package_name"));
		event.setAppId(MyDatabaseUtils.getStringColumValue(cursor,
				"app_id"));
		event.setNetworkType(MyDatabaseUtils.getStringColumValue(cursor,
				"network_type"));
		event.setAppVersion(MyDatabaseUtils.getStringColumValue(cursor,
				"app_version"));
		event.setChannelId(MyDatabaseUtils.getStringColumValue(cursor,
				"channel_id"));
		event.setInvokeTime(MyDatabaseUtils.getLongColumValue(cursor,
				"occur_time"));
		event.setBaseStationInfo(MyDatabaseUtils.getStringColumValue(cursor,
				"base_station_info"));
		event.setWifiHotSpotMac(MyDatabaseUtils.getStringColumValue(cursor,
				"wifi_hot_spot_mac"));
		event.setAddress(MyDatabaseUtils.getStringColumValue(cursor,
				"address"));
		event.setGpsInfo(MyDatabaseUtils.getStringColumValue(cursor,
				"gps_info"));
		event.setRecordIndex(MyDatabaseUtils.getLongColumValue(cursor,
				"_id"));
	}

	/**
	 * occur_time is read with getAsLong and unboxed, so it must be present; no record index is
	 * read, leaving it at -1.
	 */
	protected static void setBaseEventParam(final ContentValues values,
			final BaseEvent event) {
		event.setPackageName(values
				.getAsString("package_name"));
		event.setAppId(values.getAsString("app_id"));
		event.setNetworkType(values
				.getAsString("network_type"));
		event.setAppVersion(values
				.getAsString("app_version"));
		event.setChannelId(values
				.getAsString("channel_id"));
		event.setInvokeTime(values
				.getAsLong("occur_time"));
		event.setBaseStationInfo(values
				.getAsString("base_station_info"));
		event.setWifiHotSpotMac(values
				.getAsString("wifi_hot_spot_mac"));
		event.setAddress(values.getAsString("address"));
		event.setGpsInfo(values.getAsString("gps_info"));
	}

	/**
	 * 建表语句片段
	 */
	protected static final String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS ";
	/**
	 * Column fragments end in a comma so that columns can be appended one after another.
	 */
	protected static final String STRING_LEFT_BRACKETS = " (";
	protected static final String STRING_RIGHT_BRACKETS = ");";
	protected static final String INTEGER_PRIMARY_KEY_AUTOINCREMENT = " INTEGER PRIMARY KEY AUTOINCREMENT,";
	private static final String TEXT = " TEXT,";
	protected static final String TEXT_NOT_NULL = " TEXT NOT NULL,";
	protected static final String INTEGER = " INTERGER,";
	protected static final String LONG = " LONG,";

	/**
	 * Must be called after a subclass has appended its own columns, because it appends the shared
	 * columns and then closes the statement with ");".
	 */
	public static final void appendBaseSqlString(final StringBuilder builder) {
		builder.append("gps_info");
		builder.append(TEXT);
		builder.append("address");
		builder.append(TEXT);
		builder.append("occur_time");
		builder.append(LONG);
		builder.append("package_name");
		builder.append(TEXT_NOT_NULL);
		builder.append("app_id");
		builder.append(TEXT_NOT_NULL);
		builder.append("channel_id");
		builder.append(TEXT);
		builder.append("app_version");
		builder.append(TEXT_NOT_NULL);
		builder.append("network_type");
		builder.append(TEXT_NOT_NULL);
		builder.append("wifi_hot_spot_mac");
		builder.append(TEXT);
		// 最后一列后面没有逗号
		builder.append("base_station_info");
		builder.append(" TEXT ");
		builder.append(STRING_RIGHT_BRACKETS);
	}

	public void setRecordIndex(long recordIndex) {
		this.mRecordIndex = recordIndex;
	}

	public long getRecordIndex() {
		return mRecordIndex;
	}

}
