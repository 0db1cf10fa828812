/*
 * Implements SysOpProvider for one launcher system. The shortcut check first compares the
 * installed system package's version with a table of minimum builds, and if the system is too old
 * it answers true without looking further. Otherwise it queries the launcher's favorites content
 * provider for shortcut entries and checks whether any entry carries the shortcut action and the
 * given package. installShortcut always returns false, and setupStatusBar does nothing.
 */
package org.brivirel.mockup.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import java.net.URISyntaxException;

import org.brivirel.common.utils.ShortcutUtils;
import org.brivirel.sysop.SysOpProvider;

public class AmigoSysOpProvider implements SysOpProvider {
    private static final String TAG = "AmigoSysOpProviderImpl";

    private static final String SHORTCUT_EXISTING = "short_cut_existing";
    private static final String SHORTCUT_NONE = "short_cut_none";
    private static final String NO_PERMISSIONS = "nopermissions";
    private static final String STATUS_UNKNOWN = "unknown";

    private static final String SETTINGS_AUTHORITY = "com.obtatec.amisystem.settings";
    private static final String FAVORITES_TABLE = "favorites";
    private static final String NOTIFY_PARAM = "notify";
    private static final Uri FAVORITES_URI = Uri.parse("content://" + SETTINGS_AUTHORITY + "/"
            + FAVORITES_TABLE + "?" + NOTIFY_PARAM + "=true");
    //各系统版本及其需要的最低完整版本
    private static final String[][] SUPPORTED_VERSIONS = {
            {"1.5.2", "1.5.2.f"},
            {"1.5.1", "1.5.1.an"},
            {"1.5.0", "1.5.0.ar"}};

    @Override
    public boolean hasShortcutInstalled(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.obtatec" +
                    ".amisystem", 0);
            // Splits the version name at its last dot. For "1.5.1.an", systemVersion is "1.5.1"
            // and versionSubfix is ".an", with the dot kept.
            String systemVersion = packageInfo.versionName.substring(0, packageInfo.versionName
                    .lastIndexOf('.'));
            String versionSubfix = packageInfo.versionName.substring(packageInfo.versionName
                    .lastIndexOf('.'));
            boolean versionListed = false;
            //有对应版本时进行检查
            for (String[] versionInfo : SUPPORTED_VERSIONS
                    ) {
                if (versionInfo[0].equals(systemVersion)) {
                    // The build is too old when its suffix is shorter than the required one, or
                    // when the whole name sorts before the minimum string. Against "1.5.1.an":
                    // "1.5.1.z" has suffix ".z" (length 2 < 3), so the method returns true.
                    // "1.5.1.ar" has an equal length and sorts after, so the launcher is queried.
                    String subfix = versionInfo[1].substring(versionInfo[1].lastIndexOf('.'));
                    versionListed = true;
                    //版本都没有达到要求
                    if (versionSubfix.length() < subfix.length() || packageInfo.versionName
                            .compareTo(versionInfo[1]) < 0) {
                        return true;
                    }
                    // Stops at the first matching row; a listed version that meets its minimum
                    // falls through to the launcher query.
                    break;
                }
            }
            // Unlisted versions that sort before "1.5.0" as strings also answer true; unlisted
            // ones that sort after it go on to the query.
            if (!versionListed) {
                if (systemVersion.compareTo("1.5.0") < 0) {
                    return true;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the system package is absent, the version check is skipped and the launcher query
            // decides.
            e.printStackTrace();
        }
        boolean isInstalled = isShortcutInstalledInLauncher(context, packageName);
        Log.d(TAG, "hasShortcutInstalled appId=" + packageName + " isInstalled=" + isInstalled);
        return isInstalled;
    }

    @Override
    public boolean installShortcut(Context context, String name, String packageName, Bitmap icon) {
        return false;
    }

    @Override
    public void setupStatusBar(Window window, boolean isTranslucent) {
    }

    /**
     * Starts as true and becomes false only after the cursor has been read to the end without a
     * match, or when the cursor is null. An exception anywhere in the query skips that step, so
     * the method then answers true.
     */
    private boolean isShortcutInstalledInLauncher(Context context, String packageName) {
        Cursor c = null;
        boolean isInstalled = true;
        try {
            c = context.getContentResolver()
                    .query(FAVORITES_URI, new String[] {"intent"},
                            "itemType=1",
                            null, null);

            if (c != null) {
                while (c.moveToNext()) {
                    // Each row's intent column holds an Intent in URI form; rows that fail to
                    // parse are skipped.
                    String intentText = c.getString(0);
                    Log.d(TAG, "intentText=" + intentText);
                    if (intentText != null) {
                        try {
                            Intent appIntent = Intent.parseUri(intentText, 0);
                            // A match needs both the action from ShortcutUtils.getShortcutAction
                            // and an EXTRA_APP string equal to packageName; TextUtils.equals
                            // treats two nulls as equal.
                            if (ShortcutUtils.getShortcutAction(context).equals(appIntent.getAction())
                                    && TextUtils.equals(appIntent.getStringExtra("EXTRA_APP"),
                                    packageName)) {
                                // Returning here still runs the finally block, which closes the
                                // cursor.
                                return true;
                            }
                        } catch (URISyntaxException ex) {
                        }
                    }
                }
            }
            isInstalled = false;
        } catch (Exception ex) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isInstalled;
    }
}
