// Stand-in for the hybrid runtime's router helpers (engine, not available here): push and back on
// a page stack.
package org.brivirel.common.utils;

import android.content.Context;
import android.text.TextUtils;

import org.brivirel.render.PageManager;
import org.brivirel.render.PageNotFoundException;

import java.util.Map;

public class RouterUtils {
    /** False for an empty uri; an unknown page throws. */
    public static boolean push(Context context, PageManager pageManager, String uri,
                               Map<String, String> params) throws PageNotFoundException {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        pageManager.push(pageManager.buildPage(uri, params));
        return true;
    }

    public static boolean back(Context context, PageManager pageManager) {
        return pageManager.back();
    }
}
