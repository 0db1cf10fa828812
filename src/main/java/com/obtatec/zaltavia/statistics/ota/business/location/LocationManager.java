package com.obtatec.zaltavia.statistics.ota.business.location;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.obtatec.zaltavia.statistics.ota.business.location.basestation.BaseStationLocation;
import com.obtatec.zaltavia.statistics.ota.business.location.gps.AbstractLocationHelper;
import com.obtatec.zaltavia.statistics.ota.business.location.gps.TencentLocationHelper;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.NetworkUtils;
import com.obtatec.zaltavia.statistics.ota.util.Utils;

import java.util.List;

/**
 * Process-wide cell and geolocation lookup. Both sources run on the "zaltavia_location" thread
 * (the cell listeners need a Looper); the latest results are kept as strings, "" until known.
 */
public class LocationManager {
    private static final String TAG = LocationManager.class.getSimpleName();
    private static LocationManager sInstance;

    private final Context mContext;
    private final Handler mHandler;
    private volatile BaseStationLocation mBaseStationLocation;
    private volatile AbstractLocationHelper mLocationHelper;
    private volatile String mBaseStation = "";

    private final LocationPreparedListener mLocationPreparedListener = new LocationPreparedListener() {
        @Override
        public void onLocationPrepared(String locationInfo) {
            // The geolocation helper reports null; only cell strings are kept.
            if (locationInfo != null) {
                mBaseStation = locationInfo;
            }
        }
    };

    private LocationManager(Context context) {
        mContext = context.getApplicationContext();
        HandlerThread thread = new HandlerThread("zaltavia_location");
        thread.start();
        mHandler = new Handler(thread.getLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBaseStationLocation = new BaseStationLocation(mContext);
                mLocationHelper = new TencentLocationHelper(mContext);
            }
        });
    }

    public static synchronized LocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManager(context);
        }
        return sInstance;
    }

    public void startLocation() {
        if (Utils.noPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            LogUtils.logd(TAG, "no permission ACCESS_COARSE_LOCATION");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBaseStationLocation.startLocation(mContext, mLocationPreparedListener);
                mLocationHelper.startLocation(mLocationPreparedListener);
            }
        });
    }

    public void stopLocation() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBaseStationLocation.stopLocation();
                mLocationHelper.stopLocation();
            }
        });
    }

    public String getGpsInfo() {
        AbstractLocationHelper helper = mLocationHelper;
        return helper == null ? "" : helper.getGpsInfo();
    }

    public String getAddress() {
        AbstractLocationHelper helper = mLocationHelper;
        return helper == null ? "" : helper.getAddress();
    }

    public String getBaseStation() {
        return mBaseStation;
    }

    /**
     * The BSSID of the connected Wi-Fi, else of the first scanned access point, without
     * separators; "" without ACCESS_WIFI_STATE, with Wi-Fi off or on an error.
     */
    public static String getWifiHotSpotMac(Context context) {
        if (Utils.noPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "";
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                return "";
            }
            String bssid = null;
            if ("WIFI".equals(NetworkUtils.getCurrentNetworkTypeName(context))) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                bssid = wifiInfo == null ? null : wifiInfo.getBSSID();
            } else {
                List<ScanResult> results = wifiManager.getScanResults();
                for (int i = 0; results != null && i < results.size() && bssid == null; i++) {
                    if (!"00:00:00:00:00:00".equals(results.get(i).BSSID)) {
                        bssid = results.get(i).BSSID;
                    }
                }
            }
            return NetworkUtils.formatMac(bssid);
        } catch (Exception e) {
            LogUtils.logeForce(e);
        }
        return "";
    }
}
