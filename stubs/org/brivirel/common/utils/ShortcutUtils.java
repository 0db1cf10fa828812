// Stand-in for the hybrid runtime's shortcut helpers (engine, not available here): the action the
// runtime puts on the launcher shortcuts it creates.
package org.brivirel.common.utils;

import android.content.Context;

public class ShortcutUtils {
    public static String getShortcutAction(Context context) {
        return context.getPackageName() + ".action.LAUNCH_SHORTCUT";
    }
}
