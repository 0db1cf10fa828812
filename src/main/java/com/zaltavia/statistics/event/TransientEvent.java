/*
 * Prioritized event of type 1; its public constructor passes the times and the send-now flag
 * through.
 */
package com.zaltavia.statistics.event;

public class TransientEvent extends PrioritizedEvent {

	protected TransientEvent() {
		super();
	}

	public TransientEvent(long millis, long nanoTime, boolean isSendNow) {
		super(millis, nanoTime, isSendNow);
	}

	@Override
	public int getType() {
		return 1;
	}
}
