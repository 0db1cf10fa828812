package com.zaltavia.statistics;

import static com.zaltavia.statistics.SdkTestSupport.await;
import static com.zaltavia.statistics.SdkTestSupport.rows;
import static com.zaltavia.statistics.SdkTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.core.location.LocationCollector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

/** The upload half of job A15: uploads to the statistics server stand-in, config, location, switches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZaltaViaUploadTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        app = RuntimeEnvironment.getApplication();
    }

    private ZaltaViaManager start() throws Exception {
        ZaltaViaManager.setAppId("com.obtatec.agileapp");
        ZaltaViaManager.init(app);
        settle(app);
        return ZaltaViaManager.getInstance(app);
    }

    @Test
    public void locationCellAndWifiAreOnLaterRecords() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperator("46000");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4097, 12345);
        shadowOf(telephony).setCellLocation(cell);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.5);
        fix.setLatitude(39.75);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        ScanResult hotspot = new ScanResult();
        hotspot.BSSID = "aa:bb:cc:00:11:22";
        shadowOf(wifi).setScanResults(Collections.singletonList(hotspot));

        ZaltaViaManager manager = start();
        manager.onEvent("before", "fix", null);
        manager.startLocationTracking();
        LocationCollector collector = LocationCollector.getInstance(app);
        await(() -> !collector.getCoordinates().isEmpty() && !collector.getLocationInfo().isEmpty());
        manager.onEvent("after", "fix", null);
        settle(app);

        ContentValues before = rows(app, "app_event").get(0);
        ContentValues after = rows(app, "app_event").get(1);
        assertEquals("", before.getAsString("gps_info"));
        assertEquals("116.5_39.75", after.getAsString("gps_info"));
        assertEquals("460_00_4097_12345", after.getAsString("base_station_info"));
        assertEquals("aabbcc001122", after.getAsString("wifi_hot_spot_mac"));
    }

    @Test
    public void switchesAllowUploadsOnWifiAndMobileDataOnly() throws Exception {
        ZaltaViaManager manager = start();
        assertTrue(manager.canUpload());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(manager.canUpload());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(manager.canUpload());
    }
}
