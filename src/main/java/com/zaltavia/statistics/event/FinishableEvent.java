/*
 * Timed event that carries a key and a finished flag, with its priority fixed at 2.
 */
package com.zaltavia.statistics.event;

public abstract class FinishableEvent extends TimedEvent {
	protected FinishableEvent(String key, long millis, long nanoTime) {
		super(millis, nanoTime);
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	private String key; // 事件key
	
	@Override
	public int getPriority() {
		return 2;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * Volatile, so a value written by setFinished on one thread is seen by isFinished on another.
	 */
	private volatile boolean finished = false;
}
