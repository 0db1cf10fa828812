package org.brivirel.mockup.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.brivirel.BaseApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** Values written to the small key/value store are read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class StorageManagerTest {

    /** The singleton keeps the storage of the first context it saw. */
    public static void resetStorageManager() throws Exception {
        // The instance is cleared by reflection so getStorage binds to this test's application. It
        // is public so other tests can reset it too.
        Field instance = StorageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void valuesWrittenAreReadBack() throws Exception {
        resetStorageManager();
        Context context = RuntimeEnvironment.getApplication();
        StorageManager.Storage storage = StorageManager.getInstance().getStorage(context);
        // A key never written reads as null.
        assertNull(storage.getString("s"));
        storage.putString("s", "text");
        storage.putInt("i", 42);
        storage.putBoolean("b", true);
        storage.commit();
        assertEquals("text", storage.getString("s"));
        assertEquals(42, storage.getInt("i"));
        assertTrue(storage.getBoolean("b"));

        storage.putInt("i", 7);
        storage.putBoolean("b", false);
        storage.apply();
        // Reads right after apply already see the new values.
        assertEquals(7, storage.getInt("i"));
        assertFalse(storage.getBoolean("b"));
        // The values live in the "common_util" shared preferences, where the committed string is
        // found.
        assertEquals("text", context.getSharedPreferences("common_util", Context.MODE_PRIVATE)
                .getString("s", null));
    }
}
