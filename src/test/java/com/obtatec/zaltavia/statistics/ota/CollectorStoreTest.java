package com.obtatec.zaltavia.statistics.ota;

import static com.obtatec.zaltavia.statistics.ota.Constants.EventType.ACTIVITY;
import static com.obtatec.zaltavia.statistics.ota.Constants.EventType.APP_EVENT;
import static com.obtatec.zaltavia.statistics.ota.Constants.EventType.ERROR_REPORT;
import static com.obtatec.zaltavia.statistics.ota.Constants.EventType.SESSION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.obtatec.zaltavia.statistics.ota.business.event.BaseEvent;
import com.obtatec.zaltavia.statistics.ota.business.event.ExceptionEvent;
import com.obtatec.zaltavia.statistics.ota.business.event.SessionEvent;
import com.obtatec.zaltavia.statistics.ota.data.DataManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Storing and reading through DataManager, with the insert rules of Rules and the table operators. */
@RunWith(OtaTestRunner.class)
public class CollectorStoreTest {

    private Application app;
    private DataManager data;

    @Before
    public void setUp() throws Exception {
        Ota.reset();
        app = RuntimeEnvironment.getApplication();
        data = DataManager.getInstance(app);
    }

    @Test
    public void storesAndReadsRecordsAndTheTenthAppEventStartsAnUpload() {
        assertTrue(data.saveOneRecord(SESSION, Ota.session(Ota.APP_A, "s1", 1000, 3)) > 0);
        assertTrue(data.saveOneRecord(ERROR_REPORT, Ota.error(Ota.APP_B, "m1", 1000)) > 0);
        // Nine app events start no upload. The tenth starts UploadService.
        for (int i = 0; i < 9; i++) {
            assertTrue(data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_A, "e" + i, 1000 + i)) > 0);
        }
        assertNull(shadowOf(app).getNextStartedService());
        data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_A, "e9", 1009));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());

        assertEquals(10, data.getEventCount(APP_EVENT));
        // With _id DESC, the first row is the last one inserted, "e9".
        Cursor cursor = data.query(APP_EVENT, new String[]{"event_id"}, "app_id = ?", new String[]{Ota.APP_A}, "_id DESC");
        assertTrue(cursor.moveToFirst());
        assertEquals("e9", cursor.getString(0));
        cursor.close();
        List<BaseEvent> sessions = data.getAllEvents(SESSION);
        assertEquals(1, sessions.size());
        assertEquals("s1", ((SessionEvent) sessions.get(0)).getSessionId());
        assertEquals(Ota.APP_A, sessions.get(0).getAppId());
        // The bulk insert adds two rows, so the count goes from 10 to 12.
        assertTrue(data.insertEvents(APP_EVENT, new android.content.ContentValues[]{
                Ota.appEvent(Ota.APP_B, "x", 1), Ota.appEvent(Ota.APP_B, "y", 2)}));
        assertEquals(12, data.getEventCount(APP_EVENT));
    }

    @Test
    public void duplicatesUpdateTheStoredRowAndActivitiesNeedTheConfigSwitch() {
        long sessionRow = data.saveOneRecord(SESSION, Ota.session(Ota.APP_A, "s1", 1000, 3));
        // The same session again updates the row (an update count) and keeps the newer duration.
        assertEquals(1, data.saveOneRecord(SESSION, Ota.session(Ota.APP_A, "s1", 1000, 8)));
        assertEquals(1, data.getEventCount(SESSION));
        assertEquals(8, ((SessionEvent) data.getAllEvents(SESSION).get(0)).getDuration(0));
        assertTrue(sessionRow > 0);

        long eventRow = data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_A, "e", 1000));
        // Equal app, event and time return the existing row id. A new time makes a new, higher
        // row.
        assertEquals(eventRow, data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_A, "e", 1000)));
        assertTrue(data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_A, "e", 1001)) > eventRow);
        assertEquals(2, data.getEventCount(APP_EVENT));

        // An error report stored as ExceptionEvent builds it starts at repeat 1; a repeat adds one.
        data.saveOneRecord(ERROR_REPORT, Ota.error(Ota.APP_A, "m1", 1000));
        data.saveOneRecord(ERROR_REPORT, Ota.error(Ota.APP_A, "m1", 2000));
        assertEquals(1, data.getEventCount(ERROR_REPORT));
        assertEquals(2, ((ExceptionEvent) data.getAllEvents(ERROR_REPORT).get(0)).getRepeat());

        // cfg_enable_statistics_activity defaults to 0: activities are not allowed.
        assertEquals(-1, data.saveOneRecord(ACTIVITY, Ota.activity(Ota.APP_A, "Main", 1000)));
        assertEquals(0, data.getEventCount(ACTIVITY));
    }

    @Test
    public void aFullTableDropsItsOldestRow() {
        // commit() writes synchronously, so the limit of 3 rows is in place before the inserts.
        // The fourth insert drops e0, leaving e1e2e3.
        app.getSharedPreferences("zaltavia_apk_cfg", 0).edit().putInt("cfg_table_max_number", 3).commit();
        for (int i = 0; i < 4; i++) {
            assertTrue(data.saveOneRecord(APP_EVENT, Ota.appEvent(Ota.APP_A, "e" + i, 1000 + i)) > 0);
        }
        assertEquals(3, data.getEventCount(APP_EVENT));
        Cursor cursor = data.query(APP_EVENT, new String[]{"event_id"}, null, null, "_id");
        StringBuilder ids = new StringBuilder();
        while (cursor.moveToNext()) {
            ids.append(cursor.getString(0));
        }
        cursor.close();
        assertEquals("e1e2e3", ids.toString());
    }
}
