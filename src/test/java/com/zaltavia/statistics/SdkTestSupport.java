package com.zaltavia.statistics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;
import android.os.Looper;

import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.datamanager.DataManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared by the SDK tests: fresh SDK singletons per test, waiting for the SDK's threads, and
 * reading the SDK's own database.
 */
final class SdkTestSupport {
    private SdkTestSupport() {
    }

    static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object getField(Object target, String field) throws Exception {
        // getDeclaredField sees only the fields declared in the runtime class itself, not those
        // inherited from a superclass.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    /** Polls until the condition holds, for at most 20 seconds. */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /**
     * Drops the SDK singletons (ending their threads and upload pool) so that the next init starts
     * afresh, and points the statistics hosts at a closed local port until a test names its server.
     */
    static void resetSdk() throws Exception {
        // Port 9 on the local host is used as a closed port, so any request made before a test
        // names its server fails.
        System.setProperty("zaltavia.stats.host", "http://127.0.0.1:9");
        System.setProperty("zaltavia.stats.backup.host", "http://127.0.0.1:9");
        Field manager = ZaltaViaManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        if (manager.get(null) != null) {
            ((HandlerThread) getField(manager.get(null), "workerThread")).quitSafely();
            ((ThreadPoolExecutor) getField(manager.get(null), "uploadExecutor")).shutdown();
        }
        Field data = DataManager.class.getDeclaredField("instance");
        data.setAccessible(true);
        if (data.get(null) != null) {
            ((HandlerThread) getField(data.get(null), "writeThread")).quitSafely();
        }
        String p = "com.zaltavia.statistics.";
        // The collector may exist without having started its thread.
        Object collector = getStaticField(p + "core.location.LocationCollector", "collector");
        if (collector != null && getField(collector, "thread") != null) {
            ((HandlerThread) getField(collector, "thread")).quitSafely();
        }
        // Each entry is a class, relative to package p, and its static field, separated by "/".
        for (String name : new String[] {"core.ZaltaViaManager/instance", "datamanager.DataManager/instance",
                "config.ConfigManager/instance", "core.UploadPreferences/instance", "projecttype.ProjectManager/instance",
                "core.location.LocationCollector/collector", "upload.RecordSizeCache/instance"}) {
            String[] parts = name.split("/");
            setStatic(p + parts[0], parts[1], null);
        }
        // Static flags and the app id outlive the instances and are reset separately.
        setStatic(p + "core.ZaltaViaManager", "locationStarted", false);
        ZaltaViaManager.setEnabled(false);
        setStatic(p + "core.ZaltaViaManager", "appId", "");
        ((java.util.Map<?, ?>) getStaticField(p + "upload.RecordSizeCache", "cache")).clear();
        // The location library keeps its own singleton, which would otherwise carry over into the
        // next test.
        setStatic("com.tencent.map.geolocation.TencentLocationManager", "instance", null);
        setStatic("com.pritevik.aiproviderinterface.AIContentResolverManager", "INSTANCE", null);
        // The resolver is held in a static field as well, separately from the instance.
        setStatic("com.pritevik.aiproviderinterface.AIContentResolverManager", "mContentResolver", null);
    }

    static Object getStaticField(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Waits until the upload pool has run every batch, also those a running batch queues after
     * itself. getActiveCount() is 0 while the pool thread takes the next batch from the queue, so
     * a probe on the pool's only thread checks the queue instead: no batch runs beside it.
     */
    static void awaitUploads(ZaltaViaManager manager) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) getField(manager, "uploadExecutor");
        long deadline = System.currentTimeMillis() + 20000;
        // The 20-second get fails the test instead of hanging if the pool never runs the probe.
        while (!pool.submit(() -> pool.getQueue().isEmpty()).get(20, TimeUnit.SECONDS)) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
        }
    }

    /** Starts the SDK as StatisticsProvider does, under the app id the tests use. */
    static ZaltaViaManager start(Application app) throws Exception {
        // The app id has to be set before init, which starts the SDK under it.
        ZaltaViaManager.setAppId("com.obtatec.agileapp");
        ZaltaViaManager.init(app);
        settle(app);
        return ZaltaViaManager.getInstance(app);
    }

    /** Runs what the main looper, then the SDK worker, then the write thread have queued. */
    static void settle(Application app) throws Exception {
        // Two rounds are run because a later stage can queue work for an earlier one, such as a
        // worker posting to the main looper.
        for (int round = 0; round < 2; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch latch = new CountDownLatch(1);
            // The latch is posted behind whatever is already queued. When it counts down,
            // everything queued before it has run.
            ZaltaViaManager.getInstance(app).getWorkHandler().post(latch::countDown);
            assertTrue(latch.await(20, TimeUnit.SECONDS));
            // The count call is the step that waits for the write thread.
            DataManager.getInstance(app).countRecords(0);
        }
    }

    /** The rows of one table of the SDK database, oldest first. */
    static List<ContentValues> rows(Application app, String table) {
        List<ContentValues> rows = new ArrayList<>();
        // The database is opened read-only on a separate connection, which is closed in finally.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("zaltavia_statistics.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select * from " + table + " order by _id", null)) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // getString turns every column into a string, so assertions compare text.
                    row.put(c.getColumnName(i), c.getString(i));
                }
                rows.add(row);
            }
        } finally {
            db.close();
        }
        return rows;
    }
}
