/*
 * Base for all events: holds a start time in both wall-clock milliseconds and System.nanoTime, an
 * optional parent event, and abstract type and priority.
 */
package com.zaltavia.statistics.event;

public abstract class TimedEvent {
	/**
	 * Captures both clocks at once; nanoTime suits measuring elapsed time, millis gives the
	 * wall-clock start.
	 */
	protected TimedEvent() {
		nanoTime = System.nanoTime();
		millis = System.currentTimeMillis(); // 开始计时的时间戳
	}

	protected TimedEvent(long timeMills, long nanoTime) {
		this.nanoTime = nanoTime;
		millis = timeMills;
	}

	private long nanoTime; // 开始计时的纳秒时间戳

	public long getTimeMillis() {
		return millis;
	}

	private long millis; // 开始计时的时间戳

	public long getNanoTime() {
		return nanoTime;
	}

	public abstract int getType();

	public abstract int getPriority();

	// parent
	private TimedEvent parent;

	public TimedEvent getParent() {
		return parent;
	}

	public void setParent(TimedEvent parent) {
		this.parent = parent;
	}
}
