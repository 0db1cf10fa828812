/*
 * Plain page holder, not a StatRecord, that can be dumped as JSON or turned into an AppEvent with
 * id newPage whose parameters carry the page fields. Setters ignore empty or non-positive input,
 * keeping the defaults.
 */
package com.zaltavia.statistics.session;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavia.statistics.core.location.LocationCollector;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.DateUtils;
import com.zaltavia.statistics.util.NetworkUtils2;
import com.zaltavia.statistics.util.SdkLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageRecord {
	/**
	 * Start time defaults to the current wall-clock time in milliseconds.
	 */
	public PageRecord() {
		startTime = System.currentTimeMillis();
	}

	public PageRecord(String name, long startTime) {
		if (!TextUtils.isEmpty(name)) {
			this.name = name;
		}
		this.startTime = startTime;
	}

	public void setDuration(long duration) {
		// Zero or negative durations are ignored, so duration stays 0 unless a positive value is
		// set.
		if (duration > 0) {
			this.duration = duration;
		}
	}

	public void setSessionId(String sessionId) {
		if (!TextUtils.isEmpty(sessionId)) {
			this.sessionId = sessionId;
		}
	}

	public void setActivity(String activity) {
		if (!TextUtils.isEmpty(activity)) {
			this.activity = activity;
		}
	}

	private String name = "";
	private String sessionId = "";
	private long startTime;
	private long duration = 0;
	private String activity = "";

	public String toJsonString() {
		JSONObject result = new JSONObject();
		try {
			result.put("name", name);
			result.put("start_time", startTime);
			result.put("activity", this.activity);
			result.put("session_id", sessionId);
			result.put("duration", duration);
		} catch (JSONException e) {
			// A failure is logged and the partly filled object is still returned as text.
			SdkLogger.logErrorTrace(e);
		}
		return result.toString();
	}

	@Override
	public String toString() {
		return toJsonString();
	}

	/**
	 * The event's own timestamp is the raw start time, while the parameter copy is formatted by
	 * DateUtils; network type, base station and Wi-Fi info are read from the device at call time.
	 */
	public AppEvent toEvent(Context mContext) {
		AppEvent event = new AppEvent();
		event.setEventId("newPage");
		event.setTimestamp(startTime);
		event.setSessionId(sessionId);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("activity", activity);
		params.put("name", name);
		params.put("start_time", DateUtils.formatTimestamp(startTime));
		params.put("duration", duration);
		event.setParaMap(CommonUtils.mapToJsonString(params));
		event.setNetworkType(NetworkUtils2.getNetworkTypeName(mContext));
		event.setBaseStation(LocationCollector.getInstance(mContext)
				.getLocationInfo());
		event.setWifiMac(LocationCollector.getStationInfo(mContext));
		return event;
	}
}
