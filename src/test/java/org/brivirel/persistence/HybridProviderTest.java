package org.brivirel.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.brivirel.BaseApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

/** The per-app permission store, through ContentResolver and the manifest's provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HybridProviderTest {

    /** Keeps only the handlers this test's Application added (the list is static). */
    static void keepCurrentHandlers() throws Exception {
        Field field = HybridProvider.class.getDeclaredField("handlers");
        field.setAccessible(true);
        List<?> handlers = (List<?>) field.get(null);
        // Each Application instance appends two handlers to the static list, and this keeps the
        // last two. With six entries, the first four are dropped; with fewer than two, subList
        // throws.
        handlers.subList(0, handlers.size() - 2).clear();
    }

    private static ContentValues row(String appId, String permission) {
        ContentValues values = new ContentValues();
        values.put(PermissionTable.PermissionColumns.COLUMN_APP_ID, appId);
        values.put(PermissionTable.PermissionColumns.COLUMN_PERMISSION, permission);
        return values;
    }

    private static int count(ContentResolver resolver, Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void permissionRowsThroughContentResolver() throws Exception {
        keepCurrentHandlers();
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Uri table = PermissionTable.getContentUri(context);
        assertEquals("content://com.obtatec.agileapp/permission", table.toString());

        Uri first = resolver.insert(table, row("com.example.a", "camera"));
        // Ids start at 1 and follow insert order, which assumes an empty table at the start of the
        // test.
        assertEquals(1, ContentUris.parseId(first));
        assertEquals(2, ContentUris.parseId(resolver.insert(table, row("com.example.a", "location"))));
        assertEquals(3, ContentUris.parseId(resolver.insert(table, row("com.example.b", "camera"))));
        // A duplicate pair is ignored.
        assertEquals(-1, ContentUris.parseId(resolver.insert(table, row("com.example.a", "camera"))));
        assertEquals(3, count(resolver, table));

        try (Cursor c = resolver.query(first, new String[] {"appId", "permission"}, null, null,
                null)) {
            c.moveToFirst();
            assertEquals(1, c.getCount());
            assertEquals("com.example.a", c.getString(0));
            assertEquals("camera", c.getString(1));
        }
        // Delete works both by row URI and by selection on the table URI; each removes one row
        // here, leaving only com.example.a with location.
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(1, resolver.delete(table, "appId=?", new String[] {"com.example.b"}));
        assertEquals(1, count(resolver, table));

        Uri unknown = Uri.parse("content://com.obtatec.agileapp/nothing");
        // An unmatched path gives a null cursor, and update on the table changes no rows.
        assertNull(resolver.query(unknown, null, null, null, null));
        assertEquals(0, resolver.update(table, row("x", "y"), null, null));
    }
}
