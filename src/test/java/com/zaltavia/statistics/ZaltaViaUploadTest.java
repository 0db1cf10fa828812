package com.zaltavia.statistics;

import static com.zaltavia.statistics.SdkTestSupport.await;
import static com.zaltavia.statistics.SdkTestSupport.awaitUploads;
import static com.zaltavia.statistics.SdkTestSupport.rows;
import static com.zaltavia.statistics.SdkTestSupport.settle;
import static com.zaltavia.statistics.SdkTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Looper;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.core.location.LocationCollector;
import com.zaltavia.statistics.upload.RecordSizeStats;
import com.zaltavia.statistics.util.Md5Utils;
import com.zaltavia.statistics.util.imsi.ImsiUtil;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StatisticsServer;

/** The SDK's uploads to the statistics server stand-in, config, location, switches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZaltaViaUploadTest {
    private Application app;
    private StatisticsServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        app = RuntimeEnvironment.getApplication();
        server = new StatisticsServer();
        System.setProperty("zaltavia.stats.backup.host", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    private void useWifi() {
        // Makes the active network a connected Wi-Fi network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String tags(StatisticsServer.Upload upload) {
        StringBuilder tags = new StringBuilder();
        for (StatisticsServer.Record record : upload.records) {
            tags.append(record.tag).append(' ');
        }
        return tags.toString().trim();
    }

    @Test
    public void tenEventsStartAnUploadThatKeepsTheNewestSessionAndRotatesTheTypes() throws Exception {
        ZaltaViaManager manager = start(app);
        manager.onPageStart("Home");
        for (int i = 0; i < 10; i++) {
            manager.onEvent("e" + i, "label", null);
        }
        settle(app);
        assertEquals(0, server.getUploads().size());
        // Ten events alone send nothing at once (see the assertion above). Three minutes of
        // work-looper time start the upload.
        shadowOf(manager.getWorkHandler().getLooper()).idleFor(Duration.ofMinutes(3));
        await(() -> server.getUploads().size() == 1);
        awaitUploads(manager);
        settle(app);

        StatisticsServer.Upload upload = server.getUploads().get(0);
        assertEquals("sdk", upload.kind);
        assertEquals("com.obtatec.agileapp", upload.appKey);
        assertEquals(1, upload.cfgVersion);
        // Record 0 (tag 7) carries the session, with si and du. The ten tag-9 records that follow
        // are the events, e0 first.
        assertEquals("7 9 9 9 9 9 9 9 9 9 9", tags(upload));
        assertTrue(upload.records.get(1).json.contains("\"ei\":\"e0\""));
        // The newest session stays, marked uploaded, so that its duration can still be sent.
        assertEquals(0, rows(app, "app_event").size());
        assertEquals(1, rows(app, "session").size());
        assertEquals("1", rows(app, "session").get(0).getAsString("has_uploaded"));
        // On the default network the sent bytes count toward today's total. On Wi-Fi they do not
        // (see batchesFollowTheAverageRecordSize).
        assertEquals(upload.size, prefs("zaltavia_sdk_pre").getInt("uploaded_bytes_today", 0));
        assertTrue(prefs("zaltavia_sdk_pre").getLong("time_previous_upload", 0) > 0);
        // The type order rotates between uploads. These stored positions lead to the second upload
        // below starting with app events.
        assertEquals(3, prefs("zaltavia_pre_data").getInt("zaltavia_key_position_0", -1));
        assertEquals(0, prefs("zaltavia_pre_data").getInt("zaltavia_key_position_1", -1));

        // A new session and a page end: one second later UploadCheckTask uploads, app events first now.
        // The first page ends a second later: its duration goes into the kept session row.
        Thread.sleep(1000);
        manager.onPageEnd("Home");
        // An interval of 0 and a 5 ms pause make this page start a new session.
        manager.setSessionIntervalTime(0);
        Thread.sleep(5);
        manager.onPageStart("Home");
        manager.onEvent("late", "label", null);
        manager.onPageEnd("Home");
        settle(app);
        // One second of main-looper time runs UploadCheckTask.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> server.getUploads().size() == 2);
        awaitUploads(manager);
        // One app event ("late"), then two sessions: the first session resent, then the new one.
        assertEquals("9 7 7", tags(server.getUploads().get(1)));
        // The first session is sent again, now with its real duration.
        JSONObject sent = new JSONObject(upload.records.get(0).json);
        JSONObject resent = new JSONObject(server.getUploads().get(1).records.get(1).json);
        assertEquals(sent.getString("si"), resent.getString("si"));
        // The first send went out before the page ended, so its duration was 0.
        assertEquals(0, sent.getInt("du"));
        assertTrue(resent.getInt("du") >= 1);
    }

    @Test
    public void anEventsMd5CoversTheParametersSentWithIt() throws Exception {
        ZaltaViaManager manager = start(app);
        // The value is stored and sent altered ("a#*##b" arrives as "a,b"). The md5 has to match
        // what was sent.
        manager.onEvent("e", "label", Collections.singletonMap("k", (Object) "a#*##b"));
        settle(app);
        manager.uploadIfNeeded();
        awaitUploads(manager);
        JSONObject sent = new JSONObject(server.getUploads().get(0).records.get(0).json);
        assertEquals("a,b", sent.getJSONObject("em").getString("k"));
        // The fields are joined in this exact order, with no separator, and then the em JSON text
        // is appended.
        String identity = sent.getString("ai") + sent.getString("im") + sent.getString("av") + sent.getString("et")
                + sent.getString("ei") + sent.getString("el") + sent.getString("si");
        assertEquals(Md5Utils.md5(identity + sent.getJSONObject("em")), sent.getString("md5"));
    }

    @Test
    public void aNewerServerConfigIsFetchedAndStopsAtTheBlankedRc4Key() throws Exception {
        // Version 2 is newer than the SDK's version 1, so the config is fetched.
        server.setConfig(2, 0, 100000, 500, 10000, 5, 5000, 10, 1);
        ZaltaViaManager manager = start(app);
        manager.onEvent("e", "label", null);
        settle(app);
        manager.uploadIfNeeded();
        awaitUploads(manager);
        settle(app);
        assertEquals(1, server.getUploads().size());
        assertEquals(0, rows(app, "app_event").size());
        // Fetched exactly once with this query, yet not saved: cfg_ver_num stays absent.
        assertEquals(Collections.singletonList("a=1&b=7&c=com.obtatec.agileapp"), server.getConfigQueries());
        assertFalse(prefs("zaltavia_config").contains("cfg_ver_num"));
    }

    @Test
    public void theMobileBudgetLimitsWhatIsSentPerDay() throws Exception {
        // 10000 bytes already spent today on mobile data: the budget is used up and nothing goes
        // out.
        prefs("zaltavia_sdk_pre").edit().putInt("uploaded_bytes_today", 10000)
                .putLong("upload_by_gprs_time", System.currentTimeMillis()).commit();
        ZaltaViaManager manager = start(app);
        for (int i = 0; i < 3; i++) {
            manager.onEvent("e" + i, "label", null);
        }
        settle(app);
        manager.uploadIfNeeded();
        awaitUploads(manager);
        assertEquals(0, server.getUploads().size());

        // 9400 leaves 600 bytes. One packet of at most 600 bytes, and at least one record, is
        // sent.
        prefs("zaltavia_sdk_pre").edit().putInt("uploaded_bytes_today", 9400).commit();
        manager.uploadIfNeeded();
        awaitUploads(manager);
        settle(app);
        assertEquals(1, server.getUploads().size());
        StatisticsServer.Upload upload = server.getUploads().get(0);
        assertTrue(upload.size <= 600 && upload.records.size() >= 1);
        // Records that were not sent stay in the table.
        assertEquals(3 - upload.records.size(), rows(app, "app_event").size());
        assertEquals(9400 + upload.size, prefs("zaltavia_sdk_pre").getInt("uploaded_bytes_today", 0));
    }

    /** Twenty app events on Wi-Fi at 2000 bytes a packet and 200 bytes a record, then an upload. */
    private void uploadTwentyEventsInSmallPackets() throws Exception {
        useWifi();
        prefs("zaltavia_config").edit().putInt("cfg_wifi_max_upload_size", 2000).commit();
        // Seeds the average record size the batches are planned from.
        prefs("zaltavia_sdk_pre_tableRecordSize").edit().putFloat("app_event", 200f).commit();
        ZaltaViaManager manager = start(app);
        for (int i = 0; i < 20; i++) {
            manager.onEvent("e" + i, "label", null);
        }
        settle(app);
        manager.uploadIfNeeded();
        awaitUploads(manager);
        settle(app);
    }

    @Test
    public void batchesFollowTheAverageRecordSize() throws Exception {
        uploadTwentyEventsInSmallPackets();
        // 65 % of 2000 bytes at 200 bytes a record: 7, 7 and 6 records, each packet cut at 2000 bytes.
        List<StatisticsServer.Upload> uploads = server.getUploads();
        assertEquals(3, uploads.size());
        int sent = 0;
        for (StatisticsServer.Upload upload : uploads) {
            assertTrue(upload.size <= 2000 && upload.records.size() <= 7);
            sent += upload.records.size();
        }
        // Unsent events stay. Wi-Fi uploads are not counted against the daily byte total.
        assertEquals(20 - sent, rows(app, "app_event").size());
        assertEquals(0, prefs("zaltavia_sdk_pre").getInt("uploaded_bytes_today", 0));
    }

    @Test
    public void aNaNAverageRecordSizeIsNotKept() throws Exception {
        start(app);
        prefs("zaltavia_sdk_pre_tableRecordSize").edit().putFloat("app_event", 200f).commit();
        // Table 1 reads the app_event entry seeded above. A NaN sample leaves the 200-byte average
        // unchanged.
        RecordSizeStats.smoothAverage(1, Float.NaN);
        assertEquals(200f, RecordSizeStats.getAverage(1), 0f);
    }

    @Test
    public void aFailedBatchStopsTheChain() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Every request gets HTTP 500.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty("zaltavia.stats.backup.host", "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            uploadTwentyEventsInSmallPackets();
            // The first failed batch stops the rest. No rows are deleted, and no upload time is
            // stored.
            assertEquals(1, requests.get());
            assertEquals(20, rows(app, "app_event").size());
            assertEquals(0, prefs("zaltavia_sdk_pre").getLong("time_previous_upload", 0));
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void locationCellAndWifiAreOnLaterRecords() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // "46000" with lac 4097 and cid 12345 gives "460_00_4097_12345": the operator is split 3 +
        // 2, then lac and cid follow.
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
        ScanResult zero = new ScanResult();
        zero.BSSID = "00:00:00:00:00:00";
        // All-zero BSSIDs are skipped. The hotspot is reported with its colons removed.
        shadowOf(wifi).setScanResults(Arrays.asList(zero, hotspot, zero));

        ZaltaViaManager manager = start(app);
        // Logged before tracking starts, so its gps_info is empty.
        manager.onEvent("before", "fix", null);
        manager.startLocationTracking();
        LocationCollector collector = LocationCollector.getInstance(app);
        // Waits until both the coordinates and the cell and Wi-Fi info are collected, before the
        // second event.
        await(() -> !collector.getCoordinates().isEmpty() && !collector.getLocationInfo().isEmpty());
        manager.onEvent("after", "fix", null);
        settle(app);

        ContentValues before = rows(app, "app_event").get(0);
        ContentValues after = rows(app, "app_event").get(1);
        assertEquals("", before.getAsString("gps_info"));
        // Longitude comes first, then latitude.
        assertEquals("116.5_39.75", after.getAsString("gps_info"));
        assertEquals("460_00_4097_12345", after.getAsString("base_station_info"));
        assertEquals("aabbcc001122", after.getAsString("wifi_hot_spot_mac"));
    }

    @Test
    public void bothSimsOfADualSimPhoneAreReadWithThePhoneStatePermission() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Two ready slots, each with an active subscription.
        shadowOf(telephony).setPhoneCount(2);
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_READY);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        // Robolectric has no per-subscription IMSI; the states come from the two slots.
        assertEquals("[ImsiInfo [status=5, imsi=null], ImsiInfo [status=5, imsi=null]]",
                ImsiUtil.getImsiInfoList(app).toString());
    }

    @Test
    public void switchesAllowUploadsOnWifiAndMobileDataOnly() throws Exception {
        ZaltaViaManager manager = start(app);
        // The sandbox's default network allows uploads, and so does Wi-Fi. With no active network,
        // uploads are refused.
        assertTrue(manager.canUpload());
        useWifi();
        assertTrue(manager.canUpload());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(manager.canUpload());
    }
}
