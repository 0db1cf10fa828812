/*
 * Applies a successful config fetch in three steps: memory first, then the listener, then
 * preferences. Errors leave the current config untouched.
 */
package com.zaltavia.statistics.config;

import com.zaltavia.statistics.callback.ConfigCallback;

class ConfigManagerCallback extends ConfigCallback {

	final ConfigManager manager;

	ConfigManagerCallback(ConfigManager manager) {
		this.manager = manager;
	}

	@Override
	public void onSuccess(ConfigData config) {
		manager.config = config;
		if (manager.listener != null) {
			manager.listener.onConfigUpdated(config);
		}
		manager.saveConfig(config);
	}

	@Override
	public void onError() {
	}
}
