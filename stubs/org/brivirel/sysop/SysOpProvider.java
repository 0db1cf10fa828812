// Stand-in for the hybrid runtime's system-operation provider interface (engine, not available
// here), implemented by the app and registered as "sysop".
package org.brivirel.sysop;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Window;

public interface SysOpProvider {
    boolean hasShortcutInstalled(Context context, String pkg);

    boolean installShortcut(Context context, String name, String pkg, Bitmap icon);

    void setupStatusBar(Window window, boolean isTranslucent);
}
