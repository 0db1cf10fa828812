// Stand-in for the hybrid runtime's extension registry (org.brivirel.bridge, engine side):
// keeps the extensions the host app registers.
package org.brivirel.bridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExtensionRegistry {
    private static final List<Object> EXTENSIONS = new CopyOnWriteArrayList<>();

    public static void register(Object extension) {
        EXTENSIONS.add(extension);
    }
}
