// Stand-in for the hybrid runtime's app model (engine, not available here): the values of an
// app's manifest.json (package, name, versionName, versionCode, icon, config, features, router).
package org.brivirel.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppInfo {
    private final JSONObject manifest;

    public AppInfo(JSONObject manifest) {
        this.manifest = manifest;
    }

    public String getPackage() {
        return manifest.optString("package", null);
    }

    public String getPackageName() {
        return getPackage();
    }

    public String getName() {
        return manifest.optString("name", null);
    }

    public String getVersionName() {
        return manifest.optString("versionName", null);
    }

    public int getVersionCode() {
        return manifest.optInt("versionCode");
    }

    public String getIcon() {
        return manifest.optString("icon", null);
    }

    public Map<String, Object> getConfig() {
        Map<String, Object> config = new HashMap<>();
        JSONObject json = manifest.optJSONObject("config");
        if (json != null) {
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                config.put(key, json.opt(key));
            }
        }
        return config;
    }

    public boolean hasFeature(String name) {
        JSONArray features = manifest.optJSONArray("features");
        for (int i = 0; features != null && i < features.length(); i++) {
            if (name.equals(features.optJSONObject(i).optString("name"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether manifest.json's router.pages declares the page. */
    public boolean hasPage(String name) {
        JSONObject router = manifest.optJSONObject("router");
        JSONObject pages = router == null ? null : router.optJSONObject("pages");
        return pages != null && pages.has(name);
    }
}
