package com.obtatec.zaltavia.statistics.ota;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obtatec.zaltavia.statistics.ota.business.PreferenceOperator;
import com.obtatec.zaltavia.statistics.ota.business.event.ExceptionEvent;
import com.obtatec.zaltavia.statistics.ota.business.location.LocationManager;
import com.obtatec.zaltavia.statistics.ota.business.upload.TableRecordStorage;
import com.obtatec.zaltavia.statistics.ota.cfg.ConfigManager;
import com.obtatec.zaltavia.statistics.ota.data.DataManager;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;

import standin.ConsentProvider;
import standin.StatisticsServer;

/** Shared by the collector's tests and CollectorStart: resets, records, server, consent, upload run. */
final class Ota {

    /**
     * These are the app ids the records are stored under. They are also the ids the server can
     * reject.
     */
    static final String APP_A = "appA";
    static final String APP_B = "appB";

    private Ota() {
    }

    /** Drops the singletons a previous test class left behind. */
    static void reset() throws Exception {
        // The singletons are cleared by reflection so that the next getInstance builds them
        // against the current test's application.
        setStatic(DataManager.class, "sInstance", null);
        setStatic(PreferenceOperator.class, "sInstance", null);
        setStatic(TableRecordStorage.class, "mInstance", null);
        ((Map<?, ?>) getStatic(TableRecordStorage.class, "sCache")).clear();
        setStatic(LocationManager.class, "sInstance", null);
        ConfigManager.destroy();
        // The running flag is static. If a previous run left it set, upload() would wait on it,
        // and that state would carry into the next test.
        ZaltaViaApplication.sServiceRunning.set(false);
    }

    /** Grants the permissions the collector's manifest asks for. */
    static void grantManifestPermissions(Application app) throws Exception {
        // GET_PERMISSIONS lists the permissions requested in the collector's manifest, which
        // OtaTestRunner puts in place of the app's.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Starts the server stand-in and points the collector's four URLs at it. */
    static StatisticsServer startServer() throws Exception {
        StatisticsServer server = new StatisticsServer();
        System.setProperty("zaltavia.ota.uploadUrl", server.uploadUrl());
        // Both the test URL and the product URL point at the server, so whichever one the
        // collector uses reaches it.
        System.setProperty("zaltavia.ota.uploadProductUrl", server.uploadUrl());
        System.setProperty("zaltavia.ota.syncCfgUrl", server.syncCfgUrl());
        System.setProperty("zaltavia.ota.syncCfgProductUrl", server.syncCfgUrl());
        return server;
    }

    /**
     * Creates the provider under its authority so that resolver calls reach it. A null state
     * leaves the provider's own default.
     */
    static ConsentProvider consent(Context context, String state) {
        ConsentProvider provider = Robolectric.buildContentProvider(ConsentProvider.class)
                .create(ConsentProvider.AUTHORITY).get();
        if (state != null) {
            ContentValues values = new ContentValues();
            values.put("state", state);
            context.getContentResolver().update(ConsentProvider.URI, values, null, null);
        }
        return provider;
    }

    /** tryUpload, then runs the started UploadService and waits until it has finished. */
    static void upload(Context context) throws Exception {
        ZaltaViaApplication.tryUpload(context);
        // Robolectric records the started service instead of running it, so the service is built
        // and started here by hand.
        Intent intent = shadowOf((Application) context.getApplicationContext()).getNextStartedService();
        assertNotNull("tryUpload started no service", intent);
        // Flags 0 and start id 1, as for a first start.
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
        // The service finishes on another thread. The running flag is polled for at most 30
        // seconds.
        long deadline = System.currentTimeMillis() + 30000;
        while (ZaltaViaApplication.sServiceRunning.get()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("UploadService did not finish");
            }
            Thread.sleep(20);
        }
    }

    /**
     * These are the fields common to every record type.
     */
    private static ContentValues base(String appId, long time) {
        ContentValues cv = new ContentValues();
        cv.put("app_id", appId);
        cv.put("package_name", "pkg." + appId);
        cv.put("app_version", "1.0");
        cv.put("network_type", "4G");
        cv.put("channel_id", "ch");
        cv.put("occur_time", time);
        return cv;
    }

    static ContentValues session(String appId, String sessionId, long time, int duration) {
        ContentValues cv = base(appId, time);
        cv.put("session_id", sessionId);
        cv.put("duration", duration);
        cv.put("is_launch", 1);
        cv.put("interval", 0);
        cv.put("is_connected", 1);
        return cv;
    }

    static ContentValues appEvent(String appId, String eventId, long time) {
        ContentValues cv = base(appId, time);
        cv.put("event_id", eventId);
        cv.put("event_label", "label");
        cv.put("session_id", "s1");
        // "#*##" stands between the map entries. The upload test expects commas in its place.
        cv.put("para_map", "{\"k\":\"v\"#*##\"n\":\"1\"}");
        return cv;
    }

    static ContentValues activity(String appId, String name, long time) {
        ContentValues cv = base(appId, time);
        cv.put("name", name);
        cv.put("duration", 5);
        cv.put("session_id", "s1");
        cv.put("refer", "");
        cv.put("realtime", time);
        return cv;
    }

    /** As a reporting app builds it: through ExceptionEvent. */
    static ContentValues error(String appId, String md5, long time) {
        ExceptionEvent event = new ExceptionEvent();
        event.setAppId(appId);
        event.setPackageName("pkg." + appId);
        event.setAppVersion("1.0");
        event.setNetworkType("4G");
        event.setInvokeTime(time);
        event.setErrorMessage("java.lang.IllegalStateException: boom");
        event.setMd5Code(md5);
        return event.toContentValues();
    }

    /**
     * Sets a private static field. Passing null as the target is how Field.set handles static
     * fields.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object getStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
