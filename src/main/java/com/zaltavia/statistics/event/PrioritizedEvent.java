/*
 * Timed event with priority 1 and a send-now flag that stays false unless the three-argument
 * constructor sets it.
 */
package com.zaltavia.statistics.event;

public abstract class PrioritizedEvent extends TimedEvent {

	/**
	 * Implicitly calls TimedEvent's no-argument constructor, so both times come from the current
	 * clocks.
	 */
	protected PrioritizedEvent() {
	}

	protected PrioritizedEvent(long millis, long nanoTime) {
		super(millis, nanoTime);
	}

	protected PrioritizedEvent(long millis, long nanoTime, boolean isSendNow) {
		super(millis, nanoTime);
		this.isSendNow = isSendNow;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	private int priority = 1;

	private boolean isSendNow = false;

	public boolean isSendNow() {
		return isSendNow;
	}
}
