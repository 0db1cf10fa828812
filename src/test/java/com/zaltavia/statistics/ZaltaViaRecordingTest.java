package com.zaltavia.statistics;

import static com.zaltavia.statistics.SdkTestSupport.rows;
import static com.zaltavia.statistics.SdkTestSupport.settle;
import static com.zaltavia.statistics.SdkTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.zaltavia.statistics.core.TimedInfo;
import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.core.db.DbErrors;
import com.zaltavia.statistics.crash.CrashReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The SDK's recording, driven through ZaltaViaManager as a host app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZaltaViaRecordingTest {
    private Application app;
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        // The test's default handler is saved and cleared, so a CrashReporter found later can only
        // come from this test's init. tearDown puts the saved one back.
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    @Test
    public void initInstallsCrashReporterOnlyWithAnAppId() throws Exception {
        // init alone gives no app id, so no reporter is installed. SdkTestSupport.start gives one,
        // and then it is.
        ZaltaViaManager.init(app);
        settle(app);
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);

        SdkTestSupport.resetSdk();
        start(app);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
    }

    @Test
    public void manualSessionsFollowTheIntervalAndTheFirstOfTheDay() throws Exception {
        ZaltaViaManager manager = start(app);
        // Within 60000 ms, repeated and doubled page starts and ends stay in one session.
        manager.setSessionIntervalTime(60000);
        manager.onPageStart("Home");
        manager.onPageStart("Home");
        manager.onPageEnd("Home");
        manager.onPageEnd("Home");
        settle(app);
        List<ContentValues> sessions = rows(app, "session");
        assertEquals(1, sessions.size());
        // A session id is 32 lowercase hex characters.
        assertTrue(sessions.get(0).getAsString("session_id").matches("[0-9a-f]{32}"));
        // The first session of the day has is_launch "1". Later ones that day have "0".
        assertEquals("1", sessions.get(0).getAsString("is_launch"));
        long quit = sessions.get(0).getAsLong("last_quit_time");
        assertTrue(quit > 0);

        manager.onPageStart("Home");
        manager.onPageEnd("Home");
        settle(app);
        assertEquals(1, rows(app, "session").size());

        // An interval of 0 plus a 5 ms pause make the next page start open a new session with a
        // different id.
        manager.setSessionIntervalTime(0);
        Thread.sleep(5);
        manager.onPageStart("Home");
        settle(app);
        sessions = rows(app, "session");
        assertEquals(2, sessions.size());
        assertEquals("0", sessions.get(1).getAsString("is_launch"));
        assertNotEquals(sessions.get(0).getAsString("session_id"), sessions.get(1).getAsString("session_id"));

        // The app runs across midnight: the running session began the day before (TimedInfo's
        // endTime is a session's start in ms), so the next session is the day's first again.
        java.lang.reflect.Field began = TimedInfo.class.getDeclaredField("endTime");
        began.setAccessible(true);
        // Moves the running session's start back 86400000 ms, that is one day.
        began.setLong(SdkTestSupport.getField(manager.getSessionTracker(), "session"), System.currentTimeMillis() - 86400000L);
        manager.onPageEnd("Home");
        Thread.sleep(5);
        manager.onPageStart("Home");
        settle(app);
        assertEquals("1", rows(app, "session").get(2).getAsString("is_launch"));
    }

    @Test
    public void aDatabaseErrorWithoutAMessageIsNoLockError() {
        // An exception whose cause carries no message gives -1, not a lock code.
        assertEquals(-1, DbErrors.lockErrorCode(new IllegalStateException(new NullPointerException())));
    }

    @Test
    public void activityVisitsAreStoredWhenActivityStatisticsAreOn() throws Exception {
        // Activity statistics are read from config when the SDK starts, so the switch is written
        // before start.
        app.getSharedPreferences("zaltavia_config", 0).edit().putInt("cfg_enable_statistics_activity", 1).commit();
        start(app);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // A visit is stored when its activity pauses. Each activity is paused so that both are
        // recorded.
        first.pause();
        Robolectric.buildActivity(Second.class).setup().pause();
        settle(app);
        assertEquals(1, rows(app, "session").size());
        List<ContentValues> visits = rows(app, "activity");
        assertEquals(2, visits.size());
        assertEquals("android.app.Activity", visits.get(0).getAsString("name"));
        // The first visit has no referrer. The second visit's referrer is the first activity's
        // class name.
        assertEquals("", visits.get(0).getAsString("refer"));
        assertEquals(rows(app, "session").get(0).getAsString("session_id"), visits.get(0).getAsString("session_id"));
        assertEquals("android.app.Activity", visits.get(1).getAsString("refer"));
    }

    @Test
    public void activityVisitsAreDroppedWhenActivityStatisticsAreOff() throws Exception {
        // Without the activity switch, the session is still stored but visits are dropped.
        start(app);
        Robolectric.buildActivity(Activity.class).setup().pause();
        settle(app);
        assertEquals(1, rows(app, "session").size());
        assertEquals(0, rows(app, "activity").size());
    }

    @Test
    public void pagesAreStoredAtStartAndAtEnd() throws Exception {
        ZaltaViaManager manager = start(app);
        // Shop's start adds no row. Only Cart's resume and exit do, as two newPage events named
        // Cart.
        manager.onPageStart("Shop");
        manager.onPageResume("Cart");
        manager.onPageExit("Cart");
        settle(app);
        List<ContentValues> events = rows(app, "app_event");
        assertEquals(2, events.size());
        for (ContentValues e : events) {
            assertEquals("newPage", e.getAsString("event_id"));
            assertTrue(e.getAsString("para_map").contains("\"name\":\"Cart\""));
            assertEquals(rows(app, "session").get(0).getAsString("session_id"), e.getAsString("session_id"));
        }
    }

    @Test
    public void customEventsAreStoredUpToTheTableLimit() throws Exception {
        // The table cap is 3. Five events leave three rows.
        app.getSharedPreferences("zaltavia_config", 0).edit().putInt("cfg_table_max_number", 3).commit();
        ZaltaViaManager manager = start(app);
        for (int i = 0; i < 5; i++) {
            // The cast gives the Map<String, Object> type the call takes.
            manager.onEvent("click" + i, "button", Collections.singletonMap("k", (Object) "v"));
        }
        settle(app);
        List<ContentValues> events = rows(app, "app_event");
        assertEquals(3, events.size());
        // The fifth event is still stored as the last row, so events arriving once the cap is
        // reached are not refused.
        assertEquals("click4", events.get(2).getAsString("event_id"));
        assertEquals("button", events.get(2).getAsString("event_label"));
        assertEquals("{\"k\":\"v\"}", events.get(2).getAsString("para_map"));
    }

    @Test
    public void realtimeEventsGoToTheAiEngineOnly() throws Exception {
        // Realtime events go to this provider's app_events_table and never to the app_event table.
        AiEngine engine = Robolectric.setupContentProvider(AiEngine.class, "com.pritevik.ai.engine");
        ZaltaViaManager manager = start(app);
        manager.recordEvent("play", "video", null);
        settle(app);
        assertEquals(1, engine.inserted.size());
        assertEquals("play", engine.inserted.get(0).getAsString("event_id"));
        assertEquals(0, rows(app, "app_event").size());
    }

    @Test
    public void errorsAndCrashesAreReported() throws Exception {
        ZaltaViaManager manager = start(app);
        manager.recordException(new IllegalStateException("caught one"));
        manager.onPageStart("Home");
        settle(app);
        List<Throwable> passedOn = new ArrayList<>();
        CrashReporter reporter = (CrashReporter) Thread.getDefaultUncaughtExceptionHandler();
        // The reporter's next handler is swapped for a collector, so the passed-on crash can be
        // counted and the test JVM is not affected. It is restored in the finally block.
        java.lang.reflect.Field next = CrashReporter.class.getDeclaredField("defaultHandler");
        next.setAccessible(true);
        Object previous = next.get(reporter);
        next.set(reporter, (Thread.UncaughtExceptionHandler) (t, e) -> passedOn.add(e));
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalArgumentException("uncaught one");
            });
            crashing.start();
            // The timeout keeps a stuck thread from hanging the test.
            crashing.join(10000);
            settle(app);
        } finally {
            next.set(reporter, previous);
        }

        // After storing the crash, the reporter hands it on exactly once.
        assertEquals(1, passedOn.size());
        List<ContentValues> errors = rows(app, "error_report");
        assertEquals(2, errors.size());
        assertTrue(errors.get(0).getAsString("message").contains("caught one"));
        // short_hash_code is the MD5 of the stored message.
        assertEquals(com.zaltavia.statistics.util.Md5Utils.md5(errors.get(0).getAsString("message")),
                errors.get(0).getAsString("short_hash_code"));
        assertTrue(errors.get(1).getAsString("message").contains("uncaught one"));
        assertTrue(rows(app, "session").get(0).getAsLong("last_quit_time") > 0);
    }

    /**
     * A separate class, so the second visit's name differs from its referrer.
     */
    public static class Second extends Activity {
    }

    public static class AiEngine extends ContentProvider {
        final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every realtime insert must target app_events_table.
            assertEquals("app_events_table", uri.getLastPathSegment());
            inserted.add(values);
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
