package com.zaltavia.statistics.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zaltavia.statistics.core.UploadPreferences;
import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.core.location.LocationCollector;
import com.zaltavia.statistics.session.StatRecord;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.util.Map;
import java.util.TimeZone;

/**
 * Shared helpers of the SDK; the device and operator values are cached by init.
 */
public class CommonUtils {
    /**
     * Plain static fields filled by the init and apply methods; the getters return "" until those
     * have run.
     */
    private static boolean testServer = false;
    private static String deviceId = "";
    private static String simOperator = "";
    private static String networkOperator = "";

    /**
     * Calls on the main thread are handled right away; others are posted to the main handler.
     */
    public static boolean isSyncMode() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The test server is chosen when a marker package is installed; its name is blank.
     */
    public static void initUtils(Context context) {
        try {
            context.getPackageManager().getPackageInfo("", PackageManager.GET_ACTIVITIES);
            testServer = true;
        } catch (Exception e) {
            testServer = false;
        }
    }

    public static boolean isTestServer() {
        return testServer;
    }

    public static void applyDeviceSettings(Context context) {
        // The id is kept in memory and also written to the upload preferences.
        deviceId = DeviceId.getImei(context);
        UploadPreferences.getInstance(context).setImei(deviceId);
    }

    public static void applyNetworkSettings(Context context) {
        simOperator = DeviceInfo.getSimOperator("");
        TelephonyManager telephonyManager = getTelephonyManager(context);
        // The operator string comes straight from the system; without a telephony service it is
        // "".
        networkOperator = telephonyManager == null ? "" : telephonyManager.getNetworkOperator();
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getSimOperator() {
        return simOperator;
    }

    public static String getNetworkOperator() {
        return networkOperator;
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Line breaks become tabs.
     */
    public static String sanitize(String value) {
        // Only "\n" is replaced, so a "\r" stays; null stays null.
        return value == null ? null : value.replaceAll("\n", "\t");
    }

    public static String sanitizeKey(String value) {
        return sanitize(value);
    }

    public static boolean isToday(long when) {
        long now = System.currentTimeMillis();
        long day = 86400000L;
        // Times a day or more apart are never today. The check covers future times as well as past
        // ones.
        if (Math.abs(now - when) < day) {
            // Each time is shifted by its own zone offset and then divided into local day numbers.
            // With a +8 h zone, 23:00 and 01:00 the next morning are 2 h apart but fall on
            // different day numbers, so the result is false.
            return (now + TimeZone.getDefault().getOffset(now)) / day == (when + TimeZone.getDefault().getOffset(when)) / day;
        }
        return false;
    }

    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    public static String limitLength(String value, int maxLength) {
        // A null value or a negative maxLength throws. The cut counts UTF-16 chars.
        return value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    /**
     * A null map gives "", since para_map is NOT NULL.
     */
    public static String mapToJsonString(Map<String, Object> map) {
        return map == null ? "" : new JSONObject(map).toString();
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
        }
    }

    public static void exitProcess() {
        // killProcess normally ends the process at once; System.exit with code 10 matters only if
        // control returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    public static String getDefaultUserAgent() {
        // Gives "" when the http.agent property is unset.
        return System.getProperty("http.agent", "");
    }

    public static String buildUserAgent(String userAgent) {
        return userAgent + " ZaltaVia/" + ZaltaViaManager.getSdkVersion();
    }

    /**
     * The first line of the file that contains the key, or "".
     */
    public static String readFileProperty(String path, String key) {
        BufferedReader reader = null;
        // Any line that contains the key anywhere matches, so a longer key that includes it
        // matches too. A read error is logged and gives "".
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains(key)) {
                    return line;
                }
            }
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
        } finally {
            closeQuietly(reader);
        }
        return "";
    }

    public static String readProcValue(String path, String key) {
        return readFileProperty(path, key);
    }

    /**
     * Fills the environment fields of the record (network, cell, Wi-Fi, location); the caller
     * stores it.
     */
    public static void fillEnvironment(StatRecord record, Context context) {
        LocationCollector collector = LocationCollector.getInstance(context);
        record.setNetworkType(NetworkUtils2.getNetworkTypeName(context));
        record.setBaseStation(collector.getLocationInfo());
        record.setWifiMac(LocationCollector.getStationInfo(context));
        record.setGps(collector.getCoordinates());
        record.setAddress(collector.getAddress());
    }
}
