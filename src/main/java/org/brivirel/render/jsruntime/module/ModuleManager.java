/*
 * Keeps a registry of JsModules and exposes it to a V8 runtime. register() files each module under
 * every prefix, and attachTo() installs a global "ModuleManager" object whose invoke call lands in
 * invokeModule. publish() runs a script that hands every module descriptor to registerModules.
 * detach() releases the proxy, so a later attachTo builds a fresh one.
 */
package org.brivirel.render.jsruntime.module;

import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.Response;
import org.brivirel.render.jsruntime.V8ValueRegistry;
import org.json.JSONArray;

public class ModuleManager {
    private static final String TAG = "ModuleManager";
    /**
     * Each module is stored once per prefix, so "app" is reachable as both "miui.app" and
     * "system.app"; WebViewModule reuses this list for its feature check.
     */
    static final String[] PREFIXES = { "miui", "system" };

    private Map<String, JsModule> modules = new HashMap<>();
    private V8Proxy v8Proxy;

    public void register(JsModule module) {
        for (String prefix : PREFIXES) {
            // A later module with the same name replaces the earlier one under each prefix.
            modules.put(prefix + "." + module.getName(), module);
        }
    }

    public String invokeModule(String module, String action, String args) {
        // Lookup needs the full prefixed name, e.g. "system.router"; a bare "router" finds nothing
        // and gets NO_MODULE.
        JsModule jsModule = modules.get(module);
        if (jsModule == null) {
            return Response.NO_MODULE.toString();
        }

        try {
            return jsModule.invoke(action, args).toString();
        } catch (Exception e) {
            Log.e(TAG, "Fail to invoke: " + module + "." + action, e);
            // Any module exception becomes a Response with code 200 and the exception's message,
            // so the script still receives a string.
            return new Response(200, e.getMessage()).toString();
        }
    }

    public void attachTo(V8 v8) {
        // The null check makes repeated attach calls add only one proxy; detach resets the field
        // so attaching can happen again.
        if (v8Proxy == null) {
            v8Proxy = new V8Proxy(v8);
            v8.add("ModuleManager", v8Proxy);
            // JS sees only registered Java methods, not those of the V8Object subclass.
            v8Proxy.registerJavaMethod(v8Proxy, "invoke", "invoke",
                    new Class<?>[] {String.class, String.class, String.class});
            // The registry keeps track of the proxy so that detach can release it later.
            V8ValueRegistry.register(v8Proxy);
        }
    }

    public void detach() {
        V8ValueRegistry.release(v8Proxy);
        v8Proxy = null;
    }

    public void publish(V8 v8) {
        String script = buildRegisterScript();
        Log.d(TAG, "publish: " + script);
        v8.executeVoidScript(script);
    }

    private String buildRegisterScript() {
        JSONArray ms = new JSONArray();
        for (Map.Entry<String, JsModule> entry : modules.entrySet()) {
            // Each descriptor is serialized with its prefixed key, so every module appears once
            // per prefix in the array.
            ms.put(entry.getValue().describe().toJson(entry.getKey()));
        }
        // Escape backslashes and quotes so the JSON fits inside a single-quoted JS string
        String json = ms.toString().replace("\\", "\\\\").replace("'", "\\'");
        return "registerModules('" + json + "','module');";
    }

    private class V8Proxy extends V8Object {
        public V8Proxy(V8 v8) {
            super(v8);
        }

        public String invoke(String module, String action, String args) {
            return invokeModule(module, action, args);
        }
    }
}
