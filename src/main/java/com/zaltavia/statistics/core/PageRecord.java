package com.zaltavia.statistics.core;

/**
 * Page timing record whose name defaults to an empty string; the activity and page names stay null
 * until they are set.
 */
public class PageRecord  extends TimedInfo {
	
    private String name = "";
    private String activityName = null;
    private String pageName = null;
	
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
    
    public String getPageName() {
        return this.pageName;
    }
    
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
    
    /**
     * The page name is written into the session id field of the session-level record, and only the
     * end time is carried over.
     */
    public com.zaltavia.statistics.session.PageRecord toEventData() {
        com.zaltavia.statistics.session.PageRecord activityData = new com.zaltavia.statistics.session.PageRecord(this.name,
                 this.getEndTime());
        activityData.setSessionId(this.pageName);
        activityData.setActivity(this.activityName);
        return activityData;
    }
}
