/*
 * Finishable event of type 2, keyed and timed by its constructor arguments.
 */
package com.zaltavia.statistics.event;

public class ReportableEvent extends FinishableEvent {
	public ReportableEvent(String key, long millis, long nanoTime) {
		super(key, millis, nanoTime);
	}

	@Override
	public int getType() {
		return 2;
	}
}
