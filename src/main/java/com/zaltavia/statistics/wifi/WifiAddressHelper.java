/*
 * Finds a Wi-Fi BSSID for the device: returns an empty string without the Wi-Fi state permission
 * or with Wi-Fi off, reads the connected access point's BSSID when on a Wi-Fi network, and
 * otherwise takes one from the last scan results. The result is passed through
 * NetworkUtils2.stripNonWordChars.
 */
package com.zaltavia.statistics.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.zaltavia.statistics.util.PermissionUtils;
import com.zaltavia.statistics.util.NetworkUtils2;
import com.zaltavia.statistics.util.SdkLogger;

import java.util.List;

public class WifiAddressHelper {

    private static final String TAG = WifiAddressHelper.class.getSimpleName();

    /** scan mode */
    private static String getBssidFromScan(WifiManager wifiManager) {

        List<ScanResult> scanResults = wifiManager.getScanResults();
        String bssid = "";
        if (scanResults.size() == 0) {
            return bssid;
        }

        for (int i = 0, len = scanResults.size(); i < len; i++) {
            // The first BSSID that is not all zero wins; all-zero ones are skipped.
            if (!"00:00:00:00:00:00".equals(scanResults.get(i).BSSID)) {
                bssid = scanResults.get(i).BSSID;
                break;
            }
        }

        // A null BSSID picked by the loop becomes an empty string here.
        if (TextUtils.isEmpty(bssid)) {
            bssid = "";
        }

        return bssid;
    }

    private static String getBssidFromConnection(WifiManager wifiManager) {

        String bssid = "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return bssid;
        }

        // getBSSID may return null, which the next check turns into an empty string.
        bssid = wifiInfo.getBSSID();

        if (TextUtils.isEmpty(bssid)) {
            bssid = "";
        }
        return bssid;
    }

    public static String getWifiMac(Context context) {
        if (!PermissionUtils.hasPermission(context, android.Manifest.permission.ACCESS_WIFI_STATE)) {
            return "";
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // A null WifiManager would throw here and be caught below, giving an empty string.
            if (!wifiManager.isWifiEnabled()) {
                return "";
            }

            String bssid;
            if (NetworkUtils2.isWifiNetwork(context)) {
                bssid = getBssidFromConnection(wifiManager);
            } else {
                bssid = getBssidFromScan(wifiManager);
            }

            return NetworkUtils2.stripNonWordChars(bssid);
        } catch (Exception e) {
            // Any exception is logged and the method falls through to return an empty string.
            SdkLogger.logErrorWithThrowable(TAG, SdkLogger.buildCallerLabel("get wifi mac"), e);
        }

        return "";
    }
}
