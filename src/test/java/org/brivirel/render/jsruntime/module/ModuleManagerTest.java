package org.brivirel.render.jsruntime.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Value;

import org.brivirel.BaseApplication;
import org.brivirel.model.AppInfo;
import org.brivirel.render.PageManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.invocation.Invocation;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/** The JS native-module bridge (a mocked V8: J2V8's natives are x86_64 only). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ModuleManagerTest {

    /**
     * Builds a manager over a fresh page stack holding /Main; features is the JSON array of
     * allowed features, which gates modules such as system.webview.
     */
    private static ModuleManager managerFor(String features) throws Exception {
        AppInfo app = new AppInfo(new JSONObject("{package:'com.example.game',name:'Game',"
                + "versionName:'1.0',versionCode:3,icon:'/icon.png',config:{logLevel:'debug'},"
                + "features:" + features + ",router:{pages:{Main:{},Detail:{}}}}"));
        PageManager pages = new PageManager(app);
        pages.push(pages.buildPage("/Main", null));
        ModuleManager manager = new ModuleManager();
        manager.register(new AppModule(app));
        manager.register(new RouterModule(RuntimeEnvironment.getApplication(), pages));
        manager.register(new WebViewModule(pages));
        return manager;
    }

    private static JSONObject call(ModuleManager m, String module, String action, String args)
            throws Exception {
        return new JSONObject(m.invokeModule(module, action, args));
    }

    @Test
    public void invokeModuleAnswersAppRouterAndWebview() throws Exception {
        ModuleManager m = managerFor("[{name:'system.webview'}]");

        JSONObject info = call(m, "system.app", "getInfo", "{}").getJSONObject("content");
        assertEquals("Game", info.getString("name"));
        assertEquals("/icon.png", info.getString("icon"));
        assertEquals("com.example.game", info.getString("packageName"));
        assertEquals("1.0", info.getString("versionName"));
        assertEquals(3, info.getInt("versionCode"));
        assertEquals("debug", info.getString("logLevel"));
        assertEquals(m.invokeModule("system.app", "getInfo", "{}"),
                m.invokeModule("miui.app", "getInfo", "{}"));

        // 803 comes back for an unknown action of a known module, 802 for an unknown module.
        assertEquals(803, call(m, "system.app", "nope", "{}").getInt("code"));
        assertEquals(802, call(m, "system.nope", "getInfo", "{}").getInt("code"));

        assertEquals(0, call(m, "system.router", "push", "{uri:'/Detail'}").getInt("code"));
        assertEquals(2, call(m, "system.router", "getLength", "{}").getInt("content"));
        JSONObject state = call(m, "system.router", "getState", "{}").getJSONObject("content");
        assertEquals(1, state.getInt("index"));
        assertEquals("Detail", state.getString("name"));
        assertEquals("/Detail", state.getString("path"));
        // A push without uri answers code 1 rather than throwing, unlike a replace to a missing
        // page below.
        assertEquals(1, call(m, "system.router", "push", "{}").getInt("code"));
        // An exception in a module comes back as 200 with its message.
        JSONObject failed = call(m, "system.router", "replace", "{uri:'/Missing'}");
        assertEquals(200, failed.getInt("code"));
        assertEquals("page not found: /Missing", failed.getString("content"));
        call(m, "system.router", "replace", "{uri:'/Main'}");
        // Clear keeps only the current page, so the stack length is back to 1.
        call(m, "system.router", "clear", "{}");
        assertEquals(1, call(m, "system.router", "getLength", "{}").getInt("content"));
        call(m, "system.router", "push", "{uri:'Detail'}");
        call(m, "system.router", "back", "{}");
        assertEquals("Main", call(m, "system.router", "getState", "{}")
                .getJSONObject("content").getString("name"));

        // loadUrl pushes a page whose path is the url itself, as getState then shows.
        assertEquals(0, call(m, "system.webview", "loadUrl", "{url:'http://a.example/'}")
                .getInt("code"));
        assertEquals("http://a.example/", call(m, "system.router", "getState", "{}")
                .getJSONObject("content").getString("path"));
        // A missing url is an exception inside the module, hence 200.
        assertEquals(200, call(m, "system.webview", "loadUrl", "{}").getInt("code"));
        assertEquals(803, call(m, "miui.webview", "nope", "{}").getInt("code"));

        ModuleManager without = managerFor("[{name:'system.network'}]");
        JSONObject denied = call(without, "system.webview", "nope", "{}");
        // The feature check comes before the action lookup: an unknown action on a denied module
        // gives 804, not 803.
        assertEquals(804, denied.getInt("code"));
        assertEquals("feature not permitted: webview", denied.getString("content"));
    }

    @Test
    public void attachToRegistersInvokeAndPublishRegistersModules() throws Exception {
        ModuleManager m = managerFor("[]");
        V8 v8 = mock(V8.class);

        m.attachTo(v8);
        // A second attach while already attached registers nothing new, so add is verified once.
        m.attachTo(v8);
        ArgumentCaptor<V8Value> proxy = ArgumentCaptor.forClass(V8Value.class);
        verify(v8).add(eq("ModuleManager"), proxy.capture());
        // JS calls ModuleManager.invoke through the method J2V8 was given.
        Method invoke = null;
        for (Invocation i : mockingDetails(v8).getInvocations()) {
            // The five-argument registerCallback carries the receiver, the Java Method and the JS
            // name invoke; that Method is called directly below in place of JS.
            if (i.getMethod().getName().equals("registerCallback") && i.getArguments().length == 5) {
                assertSame(proxy.getValue(), i.getArgument(0));
                assertEquals("invoke", i.getArgument(3));
                invoke = i.getArgument(1);
            }
        }
        assertEquals(m.invokeModule("system.app", "getInfo", "{}"),
                invoke.invoke(proxy.getValue(), "system.app", "getInfo", "{}"));

        m.publish(v8);
        ArgumentCaptor<String> script = ArgumentCaptor.forClass(String.class);
        verify(v8).executeVoidScript(script.capture());
        String s = script.getValue();
        assertTrue(s, s.startsWith("registerModules('") && s.endsWith("','module');"));
        // 17 and 12 are the lengths of "registerModules('" and "','module');", leaving the JSON
        // array between them.
        JSONArray modules = new JSONArray(s.substring(17, s.length() - 12));
        assertEquals(6, modules.length());
        for (int i = 0; i < modules.length(); i++) {
            JSONObject d = modules.getJSONObject(i);
            if (d.getString("name").equals("system.app")) {
                assertEquals("{\"name\":\"getInfo\",\"mode\":\"SYNC\"}",
                        d.getJSONArray("methods").get(0).toString());
            }
        }

        m.detach();
        // Detach releases the proxy, so the next attach registers ModuleManager again, making two
        // add calls in all.
        assertTrue(proxy.getValue().isReleased());
        m.attachTo(v8);
        verify(v8, times(2)).add(eq("ModuleManager"), any(V8Value.class));
    }
}
