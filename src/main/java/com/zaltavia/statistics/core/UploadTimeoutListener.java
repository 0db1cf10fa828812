package com.zaltavia.statistics.core;

import com.zaltavia.statistics.callback.TimestampCallback;
import com.zaltavia.statistics.config.ConfigManager;

/**
 * Registered with the data manager under key 1; each start callback resets and may re-arm the
 * delayed upload in ZaltaViaManager.
 */
class UploadTimeoutListener extends TimestampCallback {
	final ZaltaViaManager manager;

	UploadTimeoutListener(ZaltaViaManager manager) {
		this.manager = manager;
	}

	@Override
	public void onStart(long timestamp) {
		// Any pending upload timeout is dropped first, so each start leaves at most one timeout
		// message queued.
		manager.cancelUploadTimeout();
		// The "timestamp" is the app_event row count, compared with the configured count that
		// triggers an upload check.
		if (isIntervalElapsed(timestamp) && manager.canUpload()) {
			manager.scheduleUploadTimeout();
		}
	}

	@Override
	public void onEnd(long timestamp) {
	}

	private boolean isIntervalElapsed(long timestamp) {
		return timestamp >= ConfigManager.getInstance(ZaltaViaManager.getContext())
				.getConfig().getAppEventCountWhenCheckUpload();
	}
}
