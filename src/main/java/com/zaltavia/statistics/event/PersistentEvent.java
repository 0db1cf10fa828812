/*
 * Prioritized event of type 2; the public constructor passes the times and send-now flag to
 * PrioritizedEvent.
 */
package com.zaltavia.statistics.event;

public class PersistentEvent extends PrioritizedEvent {

	protected PersistentEvent() {
		super();
	}

	public PersistentEvent(long millis, long nanoTime, boolean isSendNow) {
		super(millis, nanoTime, isSendNow);
	}

	@Override
	public int getType() {
		return 2;
	}
}
