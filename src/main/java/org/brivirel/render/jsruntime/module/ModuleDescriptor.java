package org.brivirel.render.jsruntime.module;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A module's methods as registerModules expects them, for example
 * {"name":"system.app","methods":[{"name":"getInfo","mode":"SYNC"}]}; every call is synchronous.
 */
public class ModuleDescriptor {
    private String moduleName;
    private List<String> methods = new ArrayList<>();

    public ModuleDescriptor(String moduleName) {
        this.moduleName = moduleName;
    }

    public void addMethod(String method) {
        methods.add(method);
    }

    /**
     * registeredName, not moduleName, goes into the JSON; moduleName is used only to label the
     * error.
     */
    public JSONObject toJson(String registeredName) {
        try {
            JSONArray array = new JSONArray();
            for (String method : methods) {
                array.put(new JSONObject().put("name", method)
                        .put("mode", JsModule.InvokeMode.SYNC.name()));
            }
            return new JSONObject().put("name", registeredName).put("methods", array);
        } catch (JSONException e) {
            // With literal keys this is not expected to happen; it is rethrown unchecked with the
            // module name.
            throw new IllegalStateException(moduleName, e);
        }
    }
}
