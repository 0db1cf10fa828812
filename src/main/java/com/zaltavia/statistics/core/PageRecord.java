package com.zaltavia.statistics.core;

/**
 * Page timing record whose name defaults to an empty string; the activity and session names stay null
 * until they are set.
 */
public class PageRecord  extends TimedInfo {
	
    private String name = "";
    private String activityName = null;
    private String sessionName = null;
	
	public PageRecord(String name, long endTime, long startTime) {
	    super(endTime, startTime);
	    this.name = name;
    }

    public String getName() {
	    return name;
    }
    
    public String getActivityName() {
        return activityName;
    }
    
    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
    
    public String getSessionName() {
        return this.sessionName;
    }
    
    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }
    
    /**
     * The session name is written into the session id field of the session-level record, and only the
     * end time is carried over.
     */
    public com.zaltavia.statistics.session.PageRecord toEventData() {
        com.zaltavia.statistics.session.PageRecord activityData = new com.zaltavia.statistics.session.PageRecord(this.name,
                 this.getEndTime());
        activityData.setSessionId(this.sessionName);
        activityData.setActivity(this.activityName);
        return activityData;
    }
}
