/*
 * Holds a start and an end timestamp; the constructor takes end first and then start, and the
 * class does not fix their units.
 */
package com.zaltavia.statistics.core;

public class TimedInfo {
    /**
     * start time
     */
    protected long startTime;

    /**
     * end time
     */
    protected long endTime;

    public TimedInfo(long endTime, long startTime) {
        this.endTime = endTime;
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
