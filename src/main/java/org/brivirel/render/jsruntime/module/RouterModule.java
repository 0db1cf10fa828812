/*
 * Lets page script navigate and inspect the page stack held by a PageManager. invoke() maps action
 * names to handlers. push and replace first parse the JSON args into a uri plus optional string
 * params. push then delegates to RouterUtils, while replace builds a Page through the manager
 * before swapping it in. back and clear ignore args, and getLength and getState read the current
 * stack.
 */
package org.brivirel.render.jsruntime.module;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.brivirel.bridge.Response;
import org.brivirel.common.utils.RouterUtils;
import org.brivirel.render.Page;
import org.brivirel.render.PageManager;
import org.brivirel.render.PageNotFoundException;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterModule implements JsModule {
    protected static final String MODULE_NAME = "router";
    protected static final String METHOD_BACK = "back";
    protected static final String METHOD_PUSH = "push";
    protected static final String METHOD_REPLACE = "replace";
    protected static final String METHOD_CLEAR = "clear";
    protected static final String METHOD_GET_LENGTH = "getLength";
    protected static final String METHOD_GET_STATE = "getState";
    protected static final String KEY_INDEX = "index";
    protected static final String KEY_NAME = "name";
    protected static final String KEY_PATH = "path";

    private Context context;
    private PageManager router;

    public RouterModule(Context context, PageManager router) {
        this.context = context;
        this.router = router;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public ModuleDescriptor describe() {
        ModuleDescriptor descriptor = new ModuleDescriptor(MODULE_NAME);
        descriptor.addMethod(METHOD_BACK);
        descriptor.addMethod(METHOD_PUSH);
        descriptor.addMethod(METHOD_REPLACE);
        descriptor.addMethod(METHOD_CLEAR);
        descriptor.addMethod(METHOD_GET_LENGTH);
        descriptor.addMethod(METHOD_GET_STATE);
        return descriptor;
    }

    @Override
    public Response invoke(String action, String args) throws Exception {
        // Actions are matched by exact string in this order; anything unmatched returns NO_ACTION.
        if (METHOD_BACK.equals(action)) {
            return goBack(args);
        }
        if (METHOD_PUSH.equals(action)) {
            return push(args);
        }
        if (METHOD_REPLACE.equals(action)) {
            return replace(args);
        }
        if (METHOD_CLEAR.equals(action)) {
            return clear(args);
        }
        if (METHOD_GET_LENGTH.equals(action)) {
            return getLength();
        }
        if (METHOD_GET_STATE.equals(action)) {
            return getState();
        }
        return Response.NO_ACTION;
    }

    private Response goBack(String args) {
        RouterUtils.back(context, router);
        return Response.SUCCESS;
    }

    private Response push(String args) throws JSONException, PageNotFoundException {
        RouteRequest request = parseRequest(args);
        // RouterUtils reports the push outcome as a boolean, which is mapped to SUCCESS or ERROR.
        boolean success = RouterUtils.push(context, router, request.uri, request.params);
        return success ? Response.SUCCESS : Response.ERROR;
    }

    private Response replace(String args) throws JSONException, PageNotFoundException {
        RouteRequest request = parseRequest(args);
        // buildPage runs before router.replace, so a PageNotFoundException leaves the stack
        // untouched; the exception propagates and ModuleManager turns it into an error response
        // carrying its message.
        Page route = resolveRoute(request);
        router.replace(route);
        return Response.SUCCESS;
    }

    private Response clear(String args) {
        router.clear();
        return Response.SUCCESS;
    }

    private RouteRequest parseRequest(String args) throws JSONException, PageNotFoundException {
        RouteRequest request = new RouteRequest();
        // args must be JSON object text; malformed text throws JSONException, which reaches the
        // caller the same way.
        JSONObject request_object = new JSONObject(args);
        // optString yields an empty string when "uri" is absent, so a missing uri reaches the
        // router as an empty string.
        request.uri = request_object.optString("uri");
        JSONObject params_object = request_object.optJSONObject("params");
        // params is optional: when it is omitted, request.params stays null; when present, each
        // key is copied with its getString value into a string map.
        if (params_object != null) {
            request.params = new HashMap<>();
            Iterator<String> it = params_object.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = params_object.getString(key);
                request.params.put(key, value);
            }
        }
        return request;
    }

    private Page resolveRoute(RouteRequest request)  throws PageNotFoundException {
        return router.buildPage(request.uri, request.params);
    }

    private Response getLength() {
        // The page count is returned as a boxed Integer payload.
        return new Response(Integer.valueOf(router.getPageCount()));
    }

    private Response getState() throws JSONException {
        // A null router yields a Response with a null payload instead of failing on the calls
        // below.
        if (router == null) {
            return new Response(null);
        }
        Page route = router.getCurrPage();
        JSONObject info = new JSONObject();
        // index comes from the manager, while name and path come from the current page object.
        info.put(KEY_INDEX, router.getCurrIndex());
        info.put(KEY_NAME, route.getName());
        info.put(KEY_PATH, route.getPath());
        return new Response(info);
    }

    /**
     * Holds the parsed route arguments; params is null when the request omitted them.
     */
    private static class RouteRequest {
        String uri;
        Map<String, String> params;
    }
}
