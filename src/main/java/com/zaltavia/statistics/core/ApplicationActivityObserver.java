/*
 * Feeds ActivityObserver from the platform's activity lifecycle callbacks by registering an
 * ActivityLifecycleListener on the Application during construction.
 */
package com.zaltavia.statistics.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

public class ApplicationActivityObserver extends ActivityObserver {

	/**
	 * Field initializers run after ActivityObserver's constructor returns, so this listener exists
	 * just before the registration below uses it.
	 */
	@SuppressLint("NewApi")
	private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleListener(this);

	@SuppressLint("NewApi")
	protected ApplicationActivityObserver(Context context) {
		super(context);

		// The context must be the Application itself; any other Context fails this cast with a
		// ClassCastException.
		final Application app = (Application) context;
		// setup activity's lifecycle callbacks listener for API >= 14
		app.registerActivityLifecycleCallbacks(lifecycleCallbacks);

	}
}
