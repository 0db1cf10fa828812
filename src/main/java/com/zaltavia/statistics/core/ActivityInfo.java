/*
 * Holds an activity's name along with the two TimedInfo timestamps, which the constructor passes
 * on in end-then-start order.
 */
package com.zaltavia.statistics.core;

/**
 * Activity Struct
 */
public class ActivityInfo extends TimedInfo {

    private String activityName = "";

    public ActivityInfo(String activityName, long endTime, long startTime) {
        super(endTime, startTime);
        this.activityName = activityName;
    }
}
