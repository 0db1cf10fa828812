// Stand-in for the hybrid runtime's launch source (engine, not available here): who started the
// app, parsed from JSON such as {"packageName":"com.example","type":"shortcut"}.
package org.brivirel.source;

import org.json.JSONException;
import org.json.JSONObject;

public class Source {
    private String packageName;
    private String type;

    public static Source parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Source source = new Source();
            source.packageName = object.optString("packageName");
            source.type = object.optString("type");
            return source;
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("packageName", packageName);
        json.put("type", type);
        return json;
    }
}
