/*
 * Receives the new ConfigData after a remote config request succeeds.
 */
package com.zaltavia.statistics.config;

public interface ConfigListener {

	public void onConfigUpdated(ConfigData configData);
}
