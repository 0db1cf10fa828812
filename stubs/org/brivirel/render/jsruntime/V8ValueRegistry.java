// Stand-in for the hybrid runtime's registry of live V8 values (engine, not available here): keeps
// the values handed to JS until they are released.
package org.brivirel.render.jsruntime;

import com.eclipsesource.v8.V8Value;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class V8ValueRegistry {
    // By identity: V8Value's equals/hashCode ask the JS engine.
    private static final Set<V8Value> values =
            Collections.newSetFromMap(new IdentityHashMap<V8Value, Boolean>());

    public static synchronized void register(V8Value value) {
        values.add(value);
    }

    public static synchronized void release(V8Value value) {
        if (values.remove(value)) {
            value.release();
        }
    }
}
