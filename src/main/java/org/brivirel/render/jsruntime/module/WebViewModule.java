/*
 * Lets script open a URL through the PageManager, but only for apps that declare the webview
 * feature under a known prefix. Every invoke checks the feature first, so even an unknown action
 * gets code 804 when the feature is not permitted. Otherwise "loadUrl" reads the "url" field and
 * hands it to the page manager.
 */
package org.brivirel.render.jsruntime.module;

import org.brivirel.bridge.Response;
import org.brivirel.model.AppInfo;
import org.brivirel.render.PageManager;
import org.brivirel.render.PageNotFoundException;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewModule implements JsModule {
    protected static final String MODULE_NAME = "webview";
    protected static final String METHOD_LOAD_URL = "loadUrl";

    protected static final String KEY_URL = "url";

    private PageManager pageManager;

    // The app must declare the webview feature under one of the known prefixes
    public static boolean hasWebViewFeature(AppInfo app) {
        // For example, a declared feature of "system.webview" or "miui.webview" passes; a bare
        // "webview" does not.
        for (String prefix : ModuleManager.PREFIXES) {
            if (app.hasFeature(prefix + "." + MODULE_NAME)) {
                return true;
            }
        }
        return false;
    }

    public WebViewModule(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public ModuleDescriptor describe() {
        ModuleDescriptor descriptor = new ModuleDescriptor(MODULE_NAME);
        descriptor.addMethod(METHOD_LOAD_URL);
        return descriptor;
    }

    @Override
    public Response invoke(String action, String args) throws Exception {
        // The permission is checked on every call against the manager's current app info, not
        // cached.
        if (!hasWebViewFeature(pageManager.getAppInfo())) {
            return new Response(804,
                    "feature not permitted: " + MODULE_NAME);
        }
        if (METHOD_LOAD_URL.equals(action)) {
            return loadUrl(args);
        }
        return Response.NO_ACTION;
    }

    private Response loadUrl(String args) throws JSONException, PageNotFoundException {
        JSONObject object = new JSONObject(args);
        // getString throws JSONException when "url" is missing, and ModuleManager turns that into
        // an error response.
        String url = object.getString(KEY_URL);
        pageManager.loadUrl(url, null);
        return Response.SUCCESS;
    }
}
