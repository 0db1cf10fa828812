/*
 * Routes content-provider calls to table handlers by integer URI code. Table classes register
 * path-to-code pairs in their static blocks and take code blocks from nextCodeBase. initialize
 * creates the database helper and adds the two table handlers; creating a PermissionTable loads
 * that class, which registers its paths. onCreate then adds every registered path to the matcher
 * and passes the handlers to the helper, so initialize must run before onCreate, which uses
 * dbHelper. Each CRUD call matches the URI and delegates to the first handler that accepts the
 * code, returning null or 0 when none does.
 */
package org.brivirel.persistence;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HybridProvider extends ContentProvider {
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Collects paths from table classes until onCreate copies them into the matcher; paths
     * registered after that are never matched.
     */
    private static final Map<String, Integer> uriCodes = new HashMap<String, Integer>();
    private static String authority;
    private static HybridDatabaseHelper dbHelper;
    /**
     * Each call to nextCodeBase adds 100, so the first caller gets 100 and the second 200, giving
     * every table its own block of 100 codes.
     */
    private static int codeBase = 0;
    private static List<DataHandler> handlers = new ArrayList<DataHandler>();

    public static String getAuthority(Context context) {
        if (authority == null) {
            // The authority is the app's package name, computed once and reused for all later
            // calls.
            authority = context.getPackageName();
        }
        return authority;
    }

    public static void registerUriCode(String path, int code) {
        uriCodes.put(path, code);
    }

    public static int nextCodeBase() {
        codeBase += 100;
        return codeBase;
    }

    public static void addHandler(DataHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    public static void addHandlers(List<DataHandler> newHandlers) {
        if (newHandlers != null) {
            handlers.addAll(newHandlers);
        }
    }

    public static void initialize(Context context) {
        dbHelper = new HybridDatabaseHelper(context);
        addHandler(new GeneralTable(dbHelper));
        addHandler(new PermissionTable(dbHelper));
    }

    @Override
    public boolean onCreate() {
        String authority = getAuthority(getContext());
        for (Map.Entry<String, Integer> entry : uriCodes.entrySet()) {
            uriMatcher.addURI(authority, entry.getKey(), entry.getValue());
        }
        dbHelper.addHandlers(handlers);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;
        // An unknown URI yields UriMatcher.NO_MATCH (-1), which handlers with code blocks starting
        // at 100 or above reject, so the call returns null.
        int code = uriMatcher.match(uri);
        // Handlers are checked in registration order, and the loop stops at the first one that
        // claims the code.
        for (DataHandler handler : handlers) {
            if (handler.handlesCode(code)) {
                cursor =
                        handler.query(code, uri, projection, selection, selectionArgs, sortOrder);
                break;
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        int code = uriMatcher.match(uri);
        for (DataHandler handler : handlers) {
            if (handler.handlesCode(code)) {
                result = handler.insert(code, uri, values);
                break;
            }
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;
        int code = uriMatcher.match(uri);
        for (DataHandler handler : handlers) {
            if (handler.handlesCode(code)) {
                result = handler.update(code, uri, values, selection, selectionArgs);
                break;
            }
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = 0;
        int code = uriMatcher.match(uri);
        for (DataHandler handler : handlers) {
            if (handler.handlesCode(code)) {
                result = handler.delete(code, uri, selection, selectionArgs);
                break;
            }
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        String result = null;
        int code = uriMatcher.match(uri);
        for (DataHandler handler : handlers) {
            if (handler.handlesCode(code)) {
                result = handler.getType(code, uri);
                break;
            }
        }
        return result;
    }
}
