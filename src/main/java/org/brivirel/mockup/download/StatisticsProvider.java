package org.brivirel.mockup.download;

import android.content.Context;

import com.zaltavia.statistics.core.ZaltaViaManager;

/**
 * The "statistics" provider: creating it sets the statistics SDK going for this app.
 */
public class StatisticsProvider {

    /**
     * The package name serves as the app id, so each install reports under its own package.
     */
    public StatisticsProvider(Context context) {
        // The app id must be set before init, whose start task gives up without one.
        ZaltaViaManager.setAppId(context.getPackageName());
        ZaltaViaManager.init(context);
    }
}
