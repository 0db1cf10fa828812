// Stand-in for the hybrid runtime's bridge response (engine, not available here): a code and a
// content, handed back to JS as the JSON {"code":...,"content":...}.
package org.brivirel.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    public static final Response SUCCESS = new Response(0, "success");
    public static final Response ERROR = new Response(1, "error");
    public static final Response NO_MODULE = new Response(802, "no such module");
    public static final Response NO_ACTION = new Response(803, "no such action");

    private final int code;
    private final Object content;

    public Response(Object content) {
        this(0, content);
    }

    public Response(int code, String message) {
        this(code, (Object) message);
    }

    private Response(int code, Object content) {
        this.code = code;
        this.content = content;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("content", content);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }
}
