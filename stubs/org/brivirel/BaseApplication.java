// Stand-in for the hybrid runtime's base Application (engine/host, not available here): it
// initialises the hybrid provider before any provider is created and offers the app context.
package org.brivirel;

import android.content.Context;

import org.brivirel.persistence.HybridProvider;

public class BaseApplication extends android.app.Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appContext = this;
        HybridProvider.initialize(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    protected void initialize() {
    }
}
