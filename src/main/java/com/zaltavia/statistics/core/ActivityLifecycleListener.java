package com.zaltavia.statistics.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Reports activity resume and pause to the observer that registered it.
 */
class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    /**
     * Only resume and pause are forwarded; the other callbacks do nothing.
     */
    final ActivityObserver owner;

    ActivityLifecycleListener(ActivityObserver owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume and pause pass the same local class name, so the observer can pair both events of
        // one activity.
        owner.onActivityResume(activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        owner.onActivityPause(activity.getLocalClassName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
