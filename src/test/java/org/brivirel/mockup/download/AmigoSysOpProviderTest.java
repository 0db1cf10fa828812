package org.brivirel.mockup.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.brivirel.BaseApplication;
import org.brivirel.common.utils.ShortcutUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shortcut query against the launcher's favorites provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AmigoSysOpProviderTest {

    /** The launcher's favorites table: shortcut rows (itemType 1) with their intents. */
    public static class Favorites extends ContentProvider {
        /**
         * Static, because the resolver makes its own instance. The test sets rows and reads
         * selection through the class.
         */
        static String selection;
        static String[] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                            String sortOrder) {
            // Records path, query, first column and selection for the assert below. The projection
            // must have at least one column.
            Favorites.selection = uri.getPath() + "?" + uri.getQuery() + " " + projection[0]
                    + " " + selection;
            // One column named as asked; each row holds one intent string.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String row : rows) {
                cursor.addRow(new Object[] {row});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String shortcut(String action, String pkg) {
        // The intent's string form, with the package in the EXTRA_APP extra, as a launcher stores
        // it.
        return new Intent(action).putExtra("EXTRA_APP", pkg).toUri(0);
    }

    private static void launcherVersion(Context context, String versionName) {
        PackageInfo info = new PackageInfo();
        // The launcher's package, whose versionName decides whether its favorites are asked at
        // all.
        info.packageName = "com.obtatec.amisystem";
        info.versionName = versionName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void hasShortcutInstalledAsksTheLauncherFavorites() {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.obtatec.amisystem.settings";
        // Registered under the launcher's settings authority, so resolver queries for it reach
        // Favorites.
        Robolectric.buildContentProvider(Favorites.class).create(info);
        String action = ShortcutUtils.getShortcutAction(context);
        // Null and unparsable rows must be skipped. Only a row with the shortcut action and the
        // package counts, so "com.example.b" under another action does not.
        Favorites.rows = new String[] {null, "not an intent #Intent;garbage",
                shortcut(action, "com.example.game"), shortcut("other.action", "com.example.b")};
        AmigoSysOpProvider provider = new AmigoSysOpProvider();

        assertTrue(provider.hasShortcutInstalled(context, "com.example.game"));
        assertEquals("/favorites?notify=true intent itemType=1", Favorites.selection);
        assertFalse(provider.hasShortcutInstalled(context, "com.example.b"));
        assertFalse(provider.hasShortcutInstalled(context, "com.example.none"));

        // A launcher build below the one its version needs is taken to have the shortcut.
        launcherVersion(context, "1.5.1.a");
        assertTrue(provider.hasShortcutInstalled(context, "com.example.none"));
        // 1.4.9.z is also below the needed build.
        launcherVersion(context, "1.4.9.z");
        assertTrue(provider.hasShortcutInstalled(context, "com.example.none"));
        // From 1.5.2.f the favorites answer again: the absent package is false and the listed one
        // true.
        launcherVersion(context, "1.5.2.f");
        assertFalse(provider.hasShortcutInstalled(context, "com.example.none"));
        assertTrue(provider.hasShortcutInstalled(context, "com.example.game"));
    }
}
