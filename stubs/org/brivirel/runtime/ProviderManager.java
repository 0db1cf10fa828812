// Stand-in for the hybrid runtime's provider registry (org.brivirel.runtime, engine side):
// keeps the providers the host app registers under a key and hands them back.
package org.brivirel.runtime;

import java.util.concurrent.ConcurrentHashMap;

public class ProviderManager {
    private static final ProviderManager DEFAULT = new ProviderManager();
    private final ConcurrentHashMap<String, Object> providers = new ConcurrentHashMap<>();

    public static ProviderManager getDefault() {
        return DEFAULT;
    }

    public void addProvider(String key, Object provider) {
        providers.put(key, provider);
    }

    public Object getProvider(String key) {
        return providers.get(key);
    }
}
