/*
 * Builds the request fields when constructed: a fixed request tag, a channel, and device and app
 * details, held in a string map. The map is then turned into a JSON object or a query string.
 * Callers may add the package name or other pairs first, and a repeated key replaces the earlier
 * value. HashMap order is unspecified, so field order in either output may vary.
 */
package org.brivirel.mockup.server;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.mockup.Application;
import org.brivirel.mockup.util.Logger;
import org.brivirel.mockup.util.MiscUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerParameter {

	public static final String TAG = "TAG";
	public static final String MODEL = "MODEL";
	public static final String IMEI = "IMEI";
	public static final String CHL = "CHL";
	public static final String VERSION_NAME = "VERSION_NAME";
	public static final String SDK_INT = "SDK_INT";
	public static final String RELEASE = "RELEASE";
	public static final String SERIAL = "SERIAL";
	public static final String MAC = "MAC";
	public static final String ANDROID_ID = "ANDROID_ID";
	public static final String PACKAGE = "PACKAGE";

	private Map<String, String> parasMap = new HashMap<String, String>(20);

	public ServerParameter() {

		// If any lookup throws, filling stops there: keys put earlier stay, later ones are absent,
		// and construction still completes.
		try {
			parasMap.put(TAG, "GET_APPLET_RPK_URL");
			parasMap.put(MODEL, MiscUtils.DeviceInfo.getModel());
			parasMap.put(IMEI, MiscUtils.DeviceInfo.getImei(Application.getAppContext()));
			parasMap.put(CHL, "ExampleVendor");
			parasMap.put(VERSION_NAME, MiscUtils.AppInfo.getVersionName(Application.getAppContext()));
			parasMap.put(SDK_INT, MiscUtils.DeviceInfo.getSdkInt());
			parasMap.put(RELEASE, MiscUtils.DeviceInfo.getOsVersion());
			parasMap.put(SERIAL, MiscUtils.DeviceInfo.getSerial());
			parasMap.put(MAC, MiscUtils.DeviceInfo.getMacAddress(Application.getAppContext()));
			parasMap.put(ANDROID_ID, MiscUtils.DeviceInfo.getAndroidId(Application.getAppContext()));
		} catch (Throwable e) {
			Logger.error("ServerParameter", "e=" + e.toString());
		}

	}

	public void addPackage(String pkgName) {
		parasMap.put(PACKAGE, pkgName);
	}

	public void add(String key, String value) {
		parasMap.put(key, value);
	}

	/**
	 * A null value leaves its key out of the JSON; if JSONObject rejects an entry, null is
	 * returned rather than a partial object.
	 */
	public JSONObject toJson() {
		JSONObject paras = null;
		try {
			paras = new JSONObject();
			for (Map.Entry<String, String> f : parasMap.entrySet()) {
				paras.put(f.getKey(), f.getValue());
			}
			Logger.info("ServerParameter", "toJson=" + paras.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			paras = null;
		}
		return paras;
	}

	/**
	 * Keys and values are joined without URL encoding, and a null value becomes the text null.
	 * With A=1 and B=2 the loop builds '?A=1&B=2&', and cutting the last character gives
	 * '?A=1&B=2'. An empty map gives '?', which cutting turns into the empty string.
	 */
	public String toUrlParas() {
		String url = "?";
		for (Map.Entry<String, String> f : parasMap.entrySet()) {
			url += f.getKey() + "=" + f.getValue() + "&";
		}
		url = url.substring(0, url.length() - 1);

		return url;
	}
}
