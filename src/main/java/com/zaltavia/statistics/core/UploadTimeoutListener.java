package com.zaltavia.statistics.core;

import com.zaltavia.statistics.callback.RecordCountCallback;
import com.zaltavia.statistics.config.ConfigManager;

/**
 * Registered with the data manager for the app_event records (type 1); each added record resets
 * and may re-arm the delayed upload in ZaltaViaManager.
 */
class UploadTimeoutListener extends RecordCountCallback {
	final ZaltaViaManager manager;

	UploadTimeoutListener(ZaltaViaManager manager) {
		this.manager = manager;
	}

	@Override
	public void onRecordsAdded(long count) {
		// Any pending upload timeout is dropped first, so each call leaves at most one timeout
		// message queued.
		manager.cancelUploadTimeout();
		// The count is the app_event row count, compared with the configured count that
		// triggers an upload check.
		if (isCountReached(count) && manager.canUpload()) {
			manager.scheduleUploadTimeout();
		}
	}

	@Override
	public void onRecordsRemoved(long count) {
	}

	private boolean isCountReached(long count) {
		return count >= ConfigManager.getInstance(ZaltaViaManager.getContext())
				.getConfig().getAppEventCountWhenCheckUpload();
	}
}
