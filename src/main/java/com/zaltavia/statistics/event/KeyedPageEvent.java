/*
 * Keyed event of type 1, timed either from the caller's values or from the current clocks.
 */
package com.zaltavia.statistics.event;

public class KeyedPageEvent extends KeyedEvent {

	public KeyedPageEvent(String key, long timeMills, long nanoTime) {
		super(key, timeMills, nanoTime);
	}

	public KeyedPageEvent(String key) {
		super(key);
	}

	@Override
	public int getType() {
		return 1;
	}
}
