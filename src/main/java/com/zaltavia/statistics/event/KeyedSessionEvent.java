/*
 * Keyed event of type 2, timed either from the caller's values or from the current clocks.
 */
package com.zaltavia.statistics.event;

public class KeyedSessionEvent extends KeyedEvent {

	public KeyedSessionEvent(String key, long timeMills, long nanoTime) {
		super(key, timeMills, nanoTime);
	}

	public KeyedSessionEvent(String key) {
		super(key);
	}

	@Override
	public int getType() {
		return 2;
	}
}
