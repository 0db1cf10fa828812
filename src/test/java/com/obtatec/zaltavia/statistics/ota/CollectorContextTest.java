package com.obtatec.zaltavia.statistics.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.obtatec.zaltavia.statistics.ota.business.UserImprovementSwitchManager;
import com.obtatec.zaltavia.statistics.ota.util.RootCheckUtils;
import com.obtatec.zaltavia.statistics.ota.util.SevenZipUtil;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Network, Wi-Fi, cell and GPS context, the consent gate, LZMA and the root check. */
@RunWith(OtaTestRunner.class)
public class CollectorContextTest {

    private ZaltaViaApplication app;

    @Before
    public void setUp() throws Exception {
        Ota.reset();
        app = (ZaltaViaApplication) RuntimeEnvironment.getApplication();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s, because the updates run off the test thread.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void contextFollowsTheNetworkWifiCellAndLocation() throws Exception {
        // Permissions are granted first, since the Wi-Fi, cell and location reads depend on them.
        Ota.grantManifestPermissions(app);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ScanResult accessPoint = new ScanResult();
        accessPoint.BSSID = "aa:bb:cc:dd:ee:ff";
        shadowOf(wifi).setScanResults(Collections.singletonList(accessPoint));
        app.updateNetAndWifiHotInfo(false);
        // The BSSID is stored without colons: "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
        waitFor("hotspot", () -> "aabbccddeeff".equals(app.getNetAndWifiHotInfo().mWifiHotMac));
        assertFalse("**".equals(app.getNetAndWifiHotInfo().mNetInfo));
        // With tryUpload false no service is started.
        assertNull(shadowOf(app).getNextStartedService());

        // A change of network type with tryUpload=true starts an upload.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.updateNetAndWifiHotInfo(true);
        waitFor("Wi-Fi", () -> "WIFI".equals(app.getNetAndWifiHotInfo().mNetInfo));
        waitFor("upload start", () -> shadowOf(app).getNextStartedService() != null);

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setAllCellInfo(Collections.<CellInfo>singletonList(CellInfoLteBuilder.newBuilder()
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("01")
                        .setCi(1234).setPci(56).setTac(78).build()).build()));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Base station info stays "" until location is enabled.
        assertEquals("", app.getBaseStationInfo());
        app.setLocationEnabled(true);
        // The format is mcc_mnc_ci_pci_tac, with the MNC "01" written as 1: "460_1_1234_56_78".
        waitFor("cell", () -> "460_1_1234_56_78".equals(app.getBaseStationInfo()));
        // The format is longitude_latitude: "116.4_39.9".
        waitFor("gps", () -> "116.4_39.9".equals(app.getGpsInfo()));
        assertEquals("", app.getAddress());
        app.setLocationEnabled(false);
    }

    @Test
    public void consentIsOnOnlyWhenTheProviderSaysY() {
        // Consent is off with no value and with null, and on only once the provider holds "Y".
        assertFalse(new UserImprovementSwitchManager(app).isUserImprovementEnabled());
        Ota.consent(app, null);
        assertFalse(new UserImprovementSwitchManager(app).isUserImprovementEnabled());
        android.content.ContentValues on = new android.content.ContentValues();
        on.put("state", "Y");
        app.getContentResolver().update(standin.ConsentProvider.URI, on, null, null);
        assertTrue(new UserImprovementSwitchManager(app).isUserImprovementEnabled());
    }

    @Test
    public void lzmaRoundTrip() {
        byte[] data = "collector collector collector 0123456789".getBytes();
        byte[] packed = SevenZipUtil.compress(data);
        assertNotNull(packed);
        // 5 property bytes, then the unpacked size as 8 little-endian bytes.
        assertEquals(data.length, packed[5]);
        // 40 bytes fit in the low size byte, so the next size byte is 0.
        assertEquals(0, packed[6]);
        assertArrayEquals(data, SevenZipUtil.decompress(packed));
        // Empty input compresses to null, and bytes that are not LZMA decompress to null.
        assertNull(SevenZipUtil.compress(new byte[0]));
        assertNull(SevenZipUtil.decompress(new byte[]{1, 2, 3}));
    }

    @Test
    public void thisHostIsNotRooted() {
        // The result depends on the machine the test runs on.
        assertFalse(RootCheckUtils.isRoot());
    }
}
