/*
 * Finishable event of type 1 that also carries a name set once at construction.
 */
package com.zaltavia.statistics.event;

public class NamedEvent extends FinishableEvent {
	public String getName() {
		return name;
	}

	private String name;

	public NamedEvent(String key, String name, long millis, long nanoTime) {
		super(key, millis, nanoTime);
		this.name = name;
	}

	@Override
	public int getType() {
		return 1;
	}
}
