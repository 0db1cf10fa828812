/*
 * Answers the script-side "app" module's "getInfo" call. It gathers the app's name, icon, package,
 * version, configured log level and, when available, the runtime source into one JSON object
 * wrapped in a Response. describe() advertises that single method, and invoke() dispatches on the
 * action name.
 */
package org.brivirel.render.jsruntime.module;

import org.brivirel.bridge.Response;
import org.brivirel.model.AppInfo;
import org.brivirel.source.Source;
import org.json.JSONException;
import org.json.JSONObject;

public class AppModule implements JsModule {
    protected static final String MODULE_NAME = "app";
    protected static final String METHOD_GET_INFO = "getInfo";

    private static final String KEY_NAME = "name";
    private static final String KEY_ICON = "icon";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_VERSION_NAME = "versionName";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_LOG_LEVEL = "logLevel";
    private static final String KEY_SOURCE = "source";

    private AppInfo app;

    public AppModule(AppInfo app) {
        this.app = app;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public ModuleDescriptor describe() {
        ModuleDescriptor descriptor = new ModuleDescriptor(MODULE_NAME);
        descriptor.addMethod(METHOD_GET_INFO);
        return descriptor;
    }

    @Override
    public Response invoke(String action, String args) throws Exception {
        // The action is matched by exact string; every other action gets Response.NO_ACTION, and
        // getInfo ignores args.
        if (METHOD_GET_INFO.equals(action)) {
            return getAppInfo(args);
        }
        return Response.NO_ACTION;
    }

    private Response getAppInfo(String args) throws JSONException {
        JSONObject info = new JSONObject();
        info.put(KEY_NAME, app.getName());
        info.put(KEY_ICON, app.getIcon());
        info.put(KEY_PACKAGE_NAME, app.getPackage());
        info.put(KEY_VERSION_NAME, app.getVersionName());
        info.put(KEY_VERSION_CODE, app.getVersionCode());
        // The log level is read from the app config under the same key name that the JSON output
        // uses.
        info.put(KEY_LOG_LEVEL, app.getConfig().get(KEY_LOG_LEVEL));

        // The source is parsed from the "runtime.source" system property; when Source.parse gives
        // null, the "source" key is left out entirely.
        Source source = Source.parse(System.getProperty("runtime.source"));
        if (source != null) {
            info.put(KEY_SOURCE, source.toJson());
        }

        return new Response(info);
    }
}
