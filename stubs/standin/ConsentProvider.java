/*
 * Stand-in for the customer-service app's consent provider
 * content://com.obtatec.gncustomerservice/improvement (the user-experience switch). It keeps the
 * "state" given by insert or update; query answers one row with column "state": "N" until set,
 * "Y" means on. Register it in a test with
 * Robolectric.buildContentProvider(ConsentProvider.class).create("com.obtatec.gncustomerservice").
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class ConsentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.obtatec.gncustomerservice";
    public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/improvement");

    private volatile String state = "N";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"state"}, 1);
        cursor.addRow(new Object[]{state});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null || !values.containsKey("state")) {
            return 0;
        }
        state = values.getAsString("state");
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
