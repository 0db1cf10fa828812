package org.brivirel.mockup.app;

import android.content.Context;

import org.brivirel.mockup.util.Logger;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The stored rpk packages: one AppItem per package, read from the manifest.json of each .rpk file
 * in the download directory. Used from the main thread, the download worker and fetch callers.
 */
public class AppItemStore {
    private static final String TAG = "AppItemStore";
    /**
     * A ConcurrentHashMap serves the several threads that touch it. downloadDir is volatile, so
     * fetch callers see it once it has been set.
     */
    private static final Map<String, AppItem> items = new ConcurrentHashMap<>();
    private static volatile String downloadDir;

    /**
     * Fixes the download directory (files/rpk) and reads every .rpk in it; an item already marked
     * for update keeps that status.
     */
    public static List<AppItem> loadAppItems(Context context) {
        File dir = new File(context.getFilesDir(), "rpk");
        // If the directory cannot be created, listFiles returns null and retainAll then empties
        // the map.
        dir.mkdirs();
        downloadDir = dir.getAbsolutePath();
        Set<String> found = new HashSet<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Files without the .rpk suffix and unreadable packages are skipped.
                AppItem item = file.getName().endsWith(".rpk") ? readItem(file, AppItem.STATUS_INSTALLED) : null;
                if (item == null) {
                    continue;
                }
                found.add(item.getPackageName());
                AppItem old = items.get(item.getPackageName());
                // A pending update keeps its record, including the downloaded file it points to,
                // over the rescanned copy.
                if (old == null || old.getStatus() != AppItem.STATUS_NEED_UPDATE) {
                    items.put(item.getPackageName(), item);
                }
            }
        }
        // A package with no .rpk in the directory is dropped, even if onDownloadComplete added it
        // from another path.
        items.keySet().retainAll(found);
        return new ArrayList<>(items.values());
    }

    public static AppItem getAppItem(Context context, String pkg) {
        // The first lookup loads the store, since downloadDir stays null until loadAppItems has
        // run.
        if (downloadDir == null) {
            loadAppItems(context);
        }
        return items.get(pkg);
    }

    public static String getDownloadDir() {
        return downloadDir;
    }

    /**
     * Stores the downloaded package; a higher version code than the stored one marks it for update.
     */
    public static void onDownloadComplete(String path) {
        AppItem item = readItem(new File(path), AppItem.STATUS_INSTALLED);
        if (item == null) {
            return;
        }
        AppItem old = items.get(item.getPackageName());
        // A package seen for the first time, or one with an equal or lower version code, is stored
        // as installed.
        if (old != null && old.getVersionCode() < item.getVersionCode()) {
            item = new AppItem(item.getName(), item.getVersionName(), item.getPackageName(),
                    item.getVersionCode(), AppItem.STATUS_NEED_UPDATE);
            item.setFile(new File(path));
        }
        items.put(item.getPackageName(), item);
    }

    private static AppItem readItem(File file, int status) {
        // try-with-resources closes the zip on every path, including the early return.
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("manifest.json");
            if (entry == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = zip.getInputStream(entry)) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // The manifest is decoded as UTF-8.
            JSONObject manifest = new JSONObject(out.toString("UTF-8"));
            AppItem item = new AppItem(manifest.optString("name"), manifest.optString("versionName"),
                    manifest.getString("package"), manifest.optInt("versionCode"), status);
            item.setFile(file);
            return item;
        } catch (Exception e) {
            Logger.error(TAG, "bad rpk " + file + ": " + e);
            return null;
        }
    }
}
