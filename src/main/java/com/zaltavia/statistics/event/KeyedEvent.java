/*
 * Timed event with a key fixed at construction, a settable string value and priority 3; subclasses
 * supply only the type.
 */
package com.zaltavia.statistics.event;

public abstract class KeyedEvent extends TimedEvent {
	/**
	 * Takes its start time from the current clocks through TimedEvent's no-argument constructor.
	 */
	protected KeyedEvent(String key) {
		super();
		this.key = key;
	}

	protected KeyedEvent(String key, long timeMills, long nanoTime) {
		super(timeMills, nanoTime);
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	private String value;

	private boolean dirty = false;

	public String getKey() {
		return key;
	}

	private String key;

	@Override
	public int getPriority() {
		return 3;
	}
}
