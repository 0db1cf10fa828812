/*
 * Contract for script-callable modules: a name, a method descriptor and an action dispatcher.
 */
package org.brivirel.render.jsruntime.module;

import org.brivirel.bridge.Response;

public interface JsModule {
    String getName();

    Response invoke(String action, String args) throws Exception;

    ModuleDescriptor describe();

    enum InvokeMode {
        SYNC, ASYNC, CALLBACK
    }
}
