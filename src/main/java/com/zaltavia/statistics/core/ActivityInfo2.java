package com.zaltavia.statistics.core;

/**
 * Activity Struct
 */
public class ActivityInfo2 extends TimedInfo {

    private String activityName = "";

    /**
     * The argument order is endTime then start. updateCurrentActivity passes millis first and
     * nanos second, so getStartTime returns the nanos.
     */
    public ActivityInfo2(String activityName, long endTime, long startime) {
        super(endTime, startime);
        this.activityName = activityName;
    }
}
