package com.zaltavia.statistics.core;

/**
 * Session timing record. Every time field uses -1 until it is set.
 */
public class SessionEvent extends TimedInfo {
	private String name = "";
	private long startTime2 = -1;
	private long endTime2 = -1;
	private long pauseTime = -1;
	private boolean resumed = false;
	private long intervalTime = -1;
	private boolean sendNow = false;
	private int count = 0;
	
	/**
	 * The pause time goes only to the superclass. The local pauseTime stays -1 until setPauseTime
	 * is called, and that is the value getPauseTime returns.
	 */
	public SessionEvent(String name, long pauseTime ,long startTime, long endTime) {
		super(pauseTime, endTime);
		this.startTime2 = startTime;
		this.name = name;
		this.endTime2 = endTime;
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

	/**
	 * These accessors act on the local copies, not on the values held by TimedInfo.
	 */
	public void setEndTime(long endTime){
		this.endTime2 = endTime;
	}
	
	public long getEndTime(){
		return this.endTime2;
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
		this.startTime2 = startTime;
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
