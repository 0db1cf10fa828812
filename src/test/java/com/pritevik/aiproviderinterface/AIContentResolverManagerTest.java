package com.pritevik.aiproviderinterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.brivirel.BaseApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/** Events go into the AI engine's tables; its table changes and error broadcast come back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AIContentResolverManagerTest {

    @Test
    public void insertsEventsAndReportsTheirState() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // Releases any instance a previous test left, so that the next getInstance builds a fresh
        // one for this context.
        AIContentResolverManager.getInstance(context).release();
        AIContentResolverManager manager = AIContentResolverManager.getInstance(context);
        final List<String> calls = new ArrayList<>();
        IContentResolverManager.SaveStateEventCallback callback =
                new IContentResolverManager.SaveStateEventCallback() {
                    @Override
                    public void onSuccess(int type) {
                        // Also records whether the callback ran on the main thread.
                        calls.add("ok " + type + " " + (Looper.myLooper() == Looper.getMainLooper()));
                    }

                    @Override
                    public void onError(int type) {
                        calls.add("error " + type);
                    }
                };
        // As on Android 14, the receiver of the engine's broadcast needs an export flag.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            manager.registerEventSavedStateListener(callback);
        } finally {
            // The property is cleared in finally, so the export-flag check applies only to this
            // registration.
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }

        ContentValues app = new ContentValues();
        app.put(YJTransmitFields.PACKAGE_NAME, "com.example.game");
        manager.saveAppEventData(app);
        ContentValues activity = new ContentValues();
        activity.put(YJTransmitFields.NAME, "MainActivity");
        manager.saveActivityEventData(activity);
        // A null ContentValues is not inserted, which is why only two inserts are expected.
        manager.saveActivityEventData(null);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(resolver).getInsertStatements();
        assertEquals(2, inserts.size());
        assertEquals("content://com.pritevik.ai.engine/app_events_table",
                inserts.get(0).getUri().toString());
        assertEquals("com.example.game", inserts.get(0).getContentValues().get("package_name"));
        // Here a Uri constant is compared with a Uri, unlike the string comparison above.
        assertEquals(AIEngineContract.CONTENT_ACTIVITY_TABLE, inserts.get(1).getUri());

        // The engine announces its table changes and insert errors.
        resolver.notifyChange(AIEngineContract.CONTENT_APP_EVENT_TABLE, null);
        resolver.notifyChange(AIEngineContract.CONTENT_ACTIVITY_TABLE, null);
        context.sendBroadcast(new Intent(AIEngineContract.ACTION_AI_ENGINE_CONTENT_INSERT_ERROR)
                .putExtra(AIEngineContract.ERROR_CODE, 1000));
        context.sendBroadcast(new Intent(AIEngineContract.ACTION_AI_ENGINE_CONTENT_INSERT_ERROR)
                .putExtra(AIEngineContract.ERROR_CODE, 1001));
        // Change notifications and broadcasts are delivered through the main looper and arrive
        // only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The table changes come first as onSuccess with their type codes, followed by the errors
        // in the order they were sent.
        assertEquals("[ok 1001 true, ok 1000 true, error 1000, error 1001]", calls.toString());

        manager.unregisterEventSavedStateListener(callback);
        // After unregistering, this change must add no further callback.
        resolver.notifyChange(AIEngineContract.CONTENT_APP_EVENT_TABLE, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, calls.size());
        manager.release();
    }
}
