/*
 * Mutable session timing record with its own start, end, pause and interval times, where -1 means
 * not set. It also holds a send-now flag, a resumed flag and a count.
 */
package com.zaltavia.statistics.core;

public class SessionEvent extends TimedInfo {
	private String name = "";
	private long localStartTime = -1;
	private long localEndTime = -1;
	private long pauseTime = -1;
	private boolean resumed = false;
	private long intervalTime = -1;
	private boolean sendNow = false;
	private int count = 0;
	
	/**
	 * pauseTime and endTime also go to the TimedInfo constructor, but the local pauseTime field
	 * stays -1 until setPauseTime is called. getEndTime and setStartTime work only on the local
	 * fields, so later changes there do not reach the values handed to TimedInfo.
	 */
	public SessionEvent(String name, long pauseTime ,long startTime, long endTime) {
		super(pauseTime, endTime);
		this.localStartTime = startTime;
		this.name = name;
		this.localEndTime = endTime;
	}

	public String getName() {
		return name;
	}
	
	public void setCount(int count){
		this.count = count;
	}
	
	public int getCount(){
		return this.count;
	}

	public void setEndTime(long endTime){
		this.localEndTime = endTime;
	}
	
	public long getEndTime(){
		return this.localEndTime;
	}
	
	public void setPauseTime(long pauseTime){
		this.pauseTime = pauseTime;
	}
	
	public long getPauseTime(){
		return this.pauseTime;
	}
	
	public long getIntervalTime(){
		return this.intervalTime;
	}
	
	public void setIntervalTime(long intervalTime){
		this.intervalTime = intervalTime;
	}
	
	public void setStartTime(long startTime){
		this.localStartTime = startTime;
	}

	public boolean isSendNow() {
		return sendNow;
	}

	public void setSendNow(boolean sendNow) {
		this.sendNow = sendNow;
	}

	public boolean isResumed() {
		return resumed;
	}

	public void setResumed(boolean resumed) {
		this.resumed = resumed;
	}
}
