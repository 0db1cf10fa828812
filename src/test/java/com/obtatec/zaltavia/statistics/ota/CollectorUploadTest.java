package com.obtatec.zaltavia.statistics.ota;

import static com.obtatec.zaltavia.statistics.ota.Constants.EventType.ACTIVITY;
import static com.obtatec.zaltavia.statistics.ota.Constants.EventType.APP_EVENT;
import static com.obtatec.zaltavia.statistics.ota.Constants.EventType.ERROR_REPORT;
import static com.obtatec.zaltavia.statistics.ota.Constants.EventType.SESSION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.util.SparseArray;

import com.obtatec.zaltavia.statistics.ota.business.PreferenceOperator;
import com.obtatec.zaltavia.statistics.ota.business.callback.RequestSynCfgCallback;
import com.obtatec.zaltavia.statistics.ota.business.upload.UploadStrategy;
import com.obtatec.zaltavia.statistics.ota.cfg.CfgObject;
import com.obtatec.zaltavia.statistics.ota.cfg.ConfigManager;
import com.obtatec.zaltavia.statistics.ota.data.DataManager;
import com.obtatec.zaltavia.statistics.ota.job.MainHandlerJob;
import com.obtatec.zaltavia.statistics.ota.job.UpdateCfgJob;
import com.obtatec.zaltavia.statistics.ota.util.CameraUtils;
import com.obtatec.zaltavia.statistics.ota.util.ToStringClass;
import com.obtatec.zaltavia.statistics.ota.util.Utils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import standin.StatisticsServer;

/** Upload and config sync against the server stand-in, with the gates and error paths. */
@RunWith(OtaTestRunner.class)
public class CollectorUploadTest {

    private Application app;
    private DataManager data;
    private StatisticsServer server;

    @Before
    public void setUp() throws Exception {
        // Reset before anything else so that DataManager.getInstance below builds a fresh instance
        // for this application instead of reusing one from a previous test class.
        Ota.reset();
        // The server is started before any collector code runs because startServer sets the URL
        // properties that the collector's requests use.
        server = Ota.startServer();
        app = RuntimeEnvironment.getApplication();
        data = DataManager.getInstance(app);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so this one is stopped to free its port.
        server.stop();
    }

    /**
     * Returns the tags of one app's records in packet order, so that the order inside each app
     * block can be asserted as a string.
     */
    private static List<String> tags(StatisticsServer.Upload upload, String appId) {
        List<String> tags = new ArrayList<String>();
        for (StatisticsServer.Record record : upload.records) {
            if (record.appId.equals(appId)) {
                tags.add(String.valueOf(record.tag));
            }
        }
        return tags;
    }

    /**
     * Runs the upload jobs on this thread. tryUpload would start nothing right after an upload, as
     * the ten-minute test below shows.
     */
    private void runQueuedJobs() {
        Queue<MainHandlerJob> jobs = new UploadStrategy(app).generateUploadJobQueue();
        for (MainHandlerJob job : jobs) {
            job.run();
        }
    }

    @Test
    public void uploadSendsTheRecordsAndCleansUp() throws Exception {
        data.saveOneRecord(SESSION, Ota.session(Ota.APP_A, "s1", 1000, 3));
        data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_A, "e1", 1000));
        data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_B, "e2", 1000));
        data.saveOneRecord(ERROR_REPORT, Ota.error(Ota.APP_B, "m1", 1000));
        Ota.consent(app, "Y");
        Ota.upload(app);

        assertEquals(1, server.getUploads().size());
        StatisticsServer.Upload upload = server.getUploads().get(0);
        // d=1 marks a packet that carries the public info. The later packet sends d=0 and leaves
        // it out.
        assertTrue(upload.query, upload.query.startsWith("vno=5&c=2&d=1&t="));
        assertEquals(app.getPackageName(), upload.appKey);
        assertTrue(upload.publicInfo, upload.publicInfo.contains("\"kv\":\"ota_3.0.1.g\""));
        // Per app block: common info (6) first, then session (7), app_event (9), error (10).
        assertEquals("[6, 7, 9]", tags(upload, Ota.APP_A).toString());
        assertEquals("[6, 9, 10]", tags(upload, Ota.APP_B).toString());
        // para_map's "#*##" separators become commas of the "em" object.
        for (StatisticsServer.Record record : upload.records) {
            assertTrue(record.json, record.tag != 9 || record.json.contains("\"em\":{\"k\":\"v\",\"n\":\"1\"}"));
        }

        // A successful upload empties every table, not only the tables that had records.
        for (int type : Constants.EventType.ALL_TYPE) {
            assertEquals(0, data.getEventCount(type));
        }
        PreferenceOperator operator = PreferenceOperator.getInstance(app);
        assertTrue(Utils.isDateToday(operator.getLastUploadTime()));
        // The default network is mobile: the packet counts against today's mobile total.
        assertEquals(upload.size, operator.getUploadedSizeByGprsToday());
        // An MD5 hex string is 32 characters long. It is kept so that a later packet can tell
        // whether the public info has changed.
        assertEquals(32, operator.getLastPublicInfoMd5().length());
        SharedPreferences order = app.getSharedPreferences("zaltavia_rom_apk_pre_data", 0);
        assertEquals(3, order.getInt("zaltavia_key_position_0", -1));
        assertEquals(0, order.getInt("zaltavia_key_position_1", -1));

        // Later the same day, with unchanged public info, a packet goes without it (d=0).
        data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_A, "e3", 2000));
        // This bypasses the ten-minute gate, because the first upload has just set the last upload
        // time.
        runQueuedJobs();
        StatisticsServer.Upload second = server.getUploads().get(1);
        assertTrue(second.query, second.query.startsWith("vno=5&c=2&d=0&t="));
        assertNull(second.publicInfo);
        assertEquals("[6, 9]", tags(second, Ota.APP_A).toString());
        assertEquals(0, data.getEventCount(APP_EVENT));
    }

    @Test
    public void theReplyRejectsAppIdsAndANewerConfigIsFetched() throws Exception {
        server.setRejectedAppIds(Ota.APP_B);
        server.setConfig(2, 0, 50000, 100, 20000, 5, 4000, 5, 1);
        data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_B, "e1", 1000));
        Ota.consent(app, "Y");
        Ota.upload(app);

        // -1 means the insert was refused. Only the rejected app is blocked, and app A is still
        // stored.
        assertEquals(-1, data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_B, "e2", 1000)));
        assertTrue(data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_A, "e2", 1000)) > 0);
        // The rejected ids are persisted, each followed by a slash.
        assertEquals("appB/", app.getSharedPreferences("zaltavia_rom_apk_pre_data", 0).getString("error_appIds", ""));
        // The reply was 900 (server config 2 > packet's 1): the config was fetched and stored.
        assertEquals("[a=1&b=7&c=" + app.getPackageName() + "]", server.getConfigQueries().toString());
        CfgObject cfg = ConfigManager.getInstance(app).getLocalCfg();
        assertEquals(2, cfg.getVersionNum());
        assertEquals(20000, cfg.getMaxGprsUploadSize());
        assertEquals(2, app.getSharedPreferences("zaltavia_apk_cfg", 0).getInt("cfg_ver_num", 0));
    }

    @Test
    public void configSyncStoresTheServerLimitsAndTheyAreUsed() {
        server.setConfig(3, 0, 60000, 200, 30000, 6, 2, 4, 1);
        ConfigManager.getInstance(app).updateLocalCfg();
        CfgObject cfg = ConfigManager.getInstance(app).getLocalCfg();
        assertEquals(3, cfg.getVersionNum());
        assertEquals(60000, cfg.getMaxWifiUploadSize());
        assertEquals(200, cfg.getMinGprsUploadSize());
        assertEquals(6, cfg.getMbMaxStore());
        assertEquals(4, cfg.getAppEventCountWhenCheckUpload());
        assertEquals(2, app.getSharedPreferences("zaltavia_apk_cfg", 0).getInt("cfg_table_max_number", 0));
        // The activity switch is on now, and the table limit of 2 applies.
        assertTrue(data.saveOneRecord(ACTIVITY, Ota.activity(Ota.APP_A, "Main", 1000)) > 0);
        data.saveOneRecord(ACTIVITY, Ota.activity(Ota.APP_A, "Second", 1000));
        data.saveOneRecord(ACTIVITY, Ota.activity(Ota.APP_A, "Third", 1000));
        // The third insert does not raise the count above the limit of 2.
        assertEquals(2, data.getEventCount(ACTIVITY));
    }

    @Test
    public void aConfigAnswerWithAnErrorStatusReportsAFailedSync() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/stats/sysncfg", exchange -> {
            // The HTTP code is 200, so the failure is signalled only through the status header.
            exchange.getResponseHeaders().add("status", "500");
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        failing.start();
        // This replaces the sync URL set in setUp, so the config request goes to this failing
        // server.
        System.setProperty("zaltavia.ota.syncCfgProductUrl",
                "http://127.0.0.1:" + failing.getAddress().getPort() + "/stats/sysncfg?");
        final List<String> results = new ArrayList<String>();
        try {
            new UpdateCfgJob(new RequestSynCfgCallback() {
                @Override
                public void onSynOk(CfgObject object) {
                    results.add("ok");
                }

                @Override
                public void onSynFailed() {
                    results.add("failed");
                }
            }, 1).run();
        } finally {
            // The server is stopped in finally so that its port is freed even if the job throws.
            failing.stop(0);
        }
        // Exactly one callback must fire, and it must be the failure callback.
        assertEquals("[failed]", results.toString());
    }

    /** A ToStringClass subclass with boxed fields, as CfgObject could declare them. */
    static class BoxedFields extends ToStringClass {
        private Integer count = 3;
        private Long total = 5L;
    }

    @Test
    public void toStringShowsBoxedFields() {
        // Boxed values must be printed by value, the same way as primitive ones.
        String text = new BoxedFields().toString();
        assertTrue(text, text.contains("{count:3}") && text.contains("{total:5}"));
    }

    @Test
    public void thePacketHeaderCountsAgainstTheSizeLimit() {
        data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_A, "e1", 1000));
        SparseArray<Integer> limits = new SparseArray<Integer>();
        for (int type : Constants.EventType.ALL_TYPE) {
            limits.put(type, 10);
        }
        // The size of a packet holding just this one record, measured with a limit large enough
        // not to matter.
        int size = data.getUploadData(false, 100000, limits).length;
        // A limit equal to that size is enough, so the limit is inclusive.
        assertEquals(size, data.getUploadData(false, size, limits).length);
        // One byte less and the record no longer fits beside the packet and app block headers.
        assertEquals(0, data.getUploadData(false, size - 1, limits).length);
    }

    @Test
    public void aSingleBackCameraGivesItsPixelCount() throws Exception {
        // These grants let the collector's permission checks pass, so the camera can be read.
        Ota.grantManifestPermissions(app);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The largest of the picture sizes (320x240, 640x480, 800x600).
        assertEquals(800 * 600, CameraUtils.getBackCameraPixel(app));
    }

    @Test
    public void nothingIsSentWithoutConsentOverTheMobileCapOrWithinTenMinutes() throws Exception {
        data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_A, "e1", 1000));
        // With consent "N", nothing is sent and the record stays.
        Ota.consent(app, "N");
        Ota.upload(app);
        assertEquals(0, server.getUploads().size());

        Ota.consent(app, "Y");
        PreferenceOperator operator = PreferenceOperator.getInstance(app);
        // Mobile allowance 10000 a day, at least 500 per upload: 9600 used leaves too little.
        operator.saveUploadedSizeByGprsToday(9600);
        Ota.upload(app);
        assertEquals(0, server.getUploads().size());
        // The record is kept for a later upload.
        assertEquals(1, data.getEventCount(APP_EVENT));

        // Records an upload made just now. Within ten minutes tryUpload starts no service and
        // leaves the running flag off.
        operator.setUploadTime();
        ZaltaViaApplication.tryUpload(app);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(ZaltaViaApplication.sServiceRunning.get());
        // Moving the last upload 11 minutes back puts it outside the ten-minute window, so the
        // next tryUpload starts the service.
        app.getSharedPreferences(PreferenceOperator.PREFERENCE_ANME, 0).edit()
                .putLong("uploaded_time", System.currentTimeMillis() - 11 * 60 * 1000).commit();
        ZaltaViaApplication.tryUpload(app);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aFailedUploadKeepsTheRecords() throws Exception {
        data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_A, "e1", 1000));
        Ota.consent(app, "Y");
        // With no server listening, the upload fails. The records, the last upload time and
        // today's mobile total must all stay as they were.
        server.stop();
        Ota.upload(app);
        assertEquals(1, data.getEventCount(APP_EVENT));
        assertEquals(0, PreferenceOperator.getInstance(app).getLastUploadTime());
        assertEquals(0, PreferenceOperator.getInstance(app).getUploadedSizeByGprsToday());
    }

    @Test
    public void anAppWhoseFirstRecordOverflowsIsLeftOutOfThePacket() throws Exception {
        data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_A, "small", 1000));
        android.content.ContentValues big = Ota.appEvent(Ota.APP_B, "big", 1000);
        // 9000 'x' characters make this record alone too large for the 10000-byte mobile budget
        // once the headers are added.
        big.put("para_map", "{\"k\":\"" + new String(new char[9000]).replace('\0', 'x') + "\"}");
        data.saveOneRecord(APP_EVENT, big);
        Ota.consent(app, "Y");
        Ota.upload(app);

        // The mobile budget (10000 bytes) takes app A only; the packet's app count says 1.
        assertEquals(1, server.getUploads().size());
        assertEquals("[6, 9]", tags(server.getUploads().get(0), Ota.APP_A).toString());
        // App B's record stays in the table for a later packet.
        assertEquals(1, data.getEventCount(APP_EVENT));
    }

    @Test
    public void afterAnUploadTheTableCountIsCurrentAgain() throws Exception {
        // With a limit of 3, the three inserts fill the table. A count kept from before the upload
        // would still treat the table as full.
        app.getSharedPreferences("zaltavia_apk_cfg", 0).edit().putInt("cfg_table_max_number", 3).commit();
        for (int i = 0; i < 3; i++) {
            data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_A, "e" + i, 1000 + i));
        }
        Ota.consent(app, "Y");
        Ota.upload(app);
        assertEquals(0, data.getEventCount(APP_EVENT));
        // The table is empty again: new rows are added, no row is dropped to make room.
        data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_A, "e", 5000));
        data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_A, "f", 5000));
        assertEquals(2, data.getEventCount(APP_EVENT));
    }
}
