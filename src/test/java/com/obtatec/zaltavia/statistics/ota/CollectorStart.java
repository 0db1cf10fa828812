package com.obtatec.zaltavia.statistics.ota;

import com.obtatec.zaltavia.statistics.ota.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StatisticsServer;

/**
 * The collector's start (not part of the default test run):
 *   mvn -B test -Dtest=CollectorStart -Dsurefire.failIfNoSpecifiedTests=false
 * Creates ZaltaViaApplication from its manifest, starts the statistics server stand-in on
 * 127.0.0.1, stores the records given in -Dota.events (appId/eventId pairs, comma-separated; a
 * sample when absent) plus a session and an error report, turns consent on, lets UploadService
 * upload, and prints what the server received.
 */
@RunWith(OtaTestRunner.class)
public class CollectorStart {

    @Test
    public void run() throws Exception {
        Ota.reset();
        // The server is stopped in finally, so a failure leaves no port bound.
        StatisticsServer server = Ota.startServer();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            Ota.grantManifestPermissions(app);
            System.out.println("application: " + app.getClass().getName());
            DataManager data = DataManager.getInstance(app);
            long now = System.currentTimeMillis();
            // Each entry must contain "/", otherwise parts[1] throws. now++ gives each event its
            // own time, because equal app, event and time update a single row.
            for (String event : System.getProperty("ota.events", "appA/open,appA/click,appB/open").split(",")) {
                String[] parts = event.split("/");
                data.saveOneRecord(Constants.EventType.APP_EVENT, Ota.appEvent(parts[0], parts[1], now++));
            }
            data.saveOneRecord(Constants.EventType.SESSION, Ota.session(Ota.APP_A, "s1", now, 30));
            data.saveOneRecord(Constants.EventType.ERROR_REPORT, Ota.error(Ota.APP_B, "md5-1", now));
            // Consent goes to "Y" before Ota.upload is called.
            Ota.consent(app, "Y");
            Ota.upload(app);
            for (StatisticsServer.Upload upload : server.getUploads()) {
                System.out.println("server received POST ?" + upload.query + " appKey=" + upload.appKey
                        + " cfgVer=" + upload.cfgVersion);
                System.out.println("  public info: " + upload.publicInfo);
                for (StatisticsServer.Record record : upload.records) {
                    System.out.println("  " + record);
                }
            }
            System.out.println("config requests: " + server.getConfigQueries());
            // Shows how many app events stay stored after the upload.
            System.out.println("rows left: app_event=" + data.getEventCount(Constants.EventType.APP_EVENT));
        } finally {
            server.stop();
        }
    }
}
