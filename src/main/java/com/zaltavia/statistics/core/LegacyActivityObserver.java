/*
 * Feeds ActivityObserver without lifecycle callbacks by installing a Handler.Callback on
 * ActivityThread's internal mH handler, which it finds by reflection. mH first handles each
 * message as usual. Launch, resume and pause messages, picked out by their what codes, are then
 * mapped to an Activity through their token and reported with onActivityResume or onActivityPause.
 * If a field cannot be reached, the failure is logged and no events arrive.
 */
package com.zaltavia.statistics.core;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zaltavia.statistics.util.ReflectFieldUtils;
import com.zaltavia.statistics.util.SdkLogger;

import java.lang.reflect.Field;

public class LegacyActivityObserver extends ActivityObserver {

	protected LegacyActivityObserver(Context context) {
		super(context);
		registerActivityCallback();
	}

	public void registerActivityCallback() {
		// 替换 ActivityThread.mH 的 mCallback，以拦截Activity生命周期消息
		ActivityThread thread = ActivityThread.currentActivityThread();
		try {
			Handler mH = (Handler) ReflectFieldUtils.getFieldValue(thread, "mH");

			Field callbackField;
			callbackField = Handler.class.getDeclaredField("mCallback");
			callbackField.setAccessible(true);
			// Setting mCallback replaces any callback that was already installed on mH.
			callbackField.set(mH, new HandlerCallback(mH, thread));
		} catch (NoSuchFieldException e) {
			SdkLogger.logErrorWithThrowable("ActivityLifecycleObserverApiOld", "registerActivityLifeCycleCallback", e);
		} catch (IllegalAccessException e) {
			SdkLogger.logErrorWithThrowable("ActivityLifecycleObserverApiOld", "registerActivityLifeCycleCallback", e);
		} catch (IllegalArgumentException e) {
			SdkLogger.logErrorWithThrowable("ActivityLifecycleObserverApiOld", "registerActivityLifeCycleCallback", e);
		}
	}

	private class HandlerCallback implements Handler.Callback {
		private Handler handler;
		private ActivityThread activityThread;

		public HandlerCallback(Handler handler, ActivityThread activityThread) {
			this.handler = handler;
			this.activityThread = activityThread;
		}

		@Override
		public boolean handleMessage(Message msg) {
			// The original handler runs first, so the activity lookups below see the state after
			// the framework has processed the message.
			handler.handleMessage(msg);
			switch (msg.what) {
				case 101:
				case 102:
					handlePauseActivity(msg);
					break;
				case 107:
					handleResumeActivity(msg);
					break;
				case 100:
					handleLaunchActivity(msg);
					break;
			}
			// Returning true stops Handler.dispatchMessage from calling mH.handleMessage a second
			// time, since it was already called above.
			return true;
		}

		private void handleLaunchActivity(Message msg) {
			Object launchActivityItem = msg.obj;
			Field tokenField;
			Activity activity;
			IBinder token;
			try {
				Class<?> itemClass = launchActivityItem.getClass();
				// The token field is looked up on msg.obj's own class; getDeclaredField does not
				// search superclasses, so a field declared elsewhere ends in the
				// NoSuchFieldException branch.
				tokenField = itemClass.getDeclaredField("token");
				tokenField.setAccessible(true);
				token = (IBinder) tokenField.get(launchActivityItem);
				activity = activityThread.getActivity(token);
				if (activity != null) {
					String activityName = activity.getLocalClassName();
					// A launch is also reported as a resume, so a launch followed by a resume
					// message gives two onActivityResume calls.
					onActivityResume(activityName);
				}
			} catch (NoSuchFieldException e) {
				SdkLogger.logErrorTrace(e);
			} catch (IllegalAccessException e) {
				SdkLogger.logErrorTrace(e);
			} catch (IllegalArgumentException e) {
				SdkLogger.logErrorTrace(e);
			}
		}

		private void handleResumeActivity(Message msg) {
			IBinder token = (IBinder) msg.obj;
			// An unknown token gives null, and the message is then ignored.
			Activity activity = activityThread.getActivity(token);
			if (activity != null) {
				String activityName = activity.getLocalClassName();
				onActivityResume(activityName);
			}
		}

		private void handlePauseActivity(final Message msg) {
			IBinder token = (IBinder) msg.obj;
			Activity activity = activityThread.getActivity(token);
			if (activity != null) {
				final String activityName = activity.getLocalClassName();
				onActivityPause(activityName);
			}
		}
	}
}
