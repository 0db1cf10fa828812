/*
 * Tracks one open page at a time so its duration can be stored. onNewPage saves a start record
 * under the current session and keeps it as currentPage. onPageUpdate finishes that record with a
 * duration when the event matches the page, session and activity, and otherwise drops currentPage.
 * onPageEnd emits a silent KeyedSessionEvent keyed by the name set through setPageName.
 */
package com.zaltavia.statistics.core;

import android.content.Context;

import com.zaltavia.statistics.event.KeyedPageEvent;
import com.zaltavia.statistics.event.KeyedSessionEvent;
import com.zaltavia.statistics.datamanager.DataManager;
import com.zaltavia.statistics.util.SdkLogger;

import java.util.concurrent.TimeUnit;

public class PageTracker {

    private Context context;

    /**
     * Start of the open page; it is null when no page is open or when the last update did not
     * match.
     */
    private PageRecord currentPage;

    private String pageName;

    public PageTracker(Context context) {
        this.context = context;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Matches only when the event key, which must be non-null, equals the stored page name, the
     * manager's session name equals the stored one, and the stored activity is null, the event
     * value is null, or the two names are equal. For example, stored page A with activity X and an
     * event keyed A with value Y give false.
     */
    private boolean isSamePage(KeyedSessionEvent event) {
        boolean value = false;
        if (currentPage == null) {
            SdkLogger.logWarnForced("isSamePage  "
                    + (currentPage == null));
        } else {
            String pageName = currentPage.getName();
            String startActivityName = currentPage.getActivityName();
            String startSessionName = currentPage.getSessionName();

            if (event.getKey().equals(pageName)) {
                if (!ZaltaViaManager.getInstance(context).getCurrentSessionName().equals(startSessionName)) {
                    SdkLogger.logWarnForced("not in same session");
                    return false;
                }
                if (startActivityName == null) {
                    value = true;
                } else {
                    String currentActivityName = event.getValue();
                    if (startActivityName != null && currentActivityName != null) {
                        if (!startActivityName.equals(currentActivityName)) {
                            SdkLogger.logWarnForced("not in same activity, start activity name is " + startActivityName + " , current activity name is " + currentActivityName);
                            return false;
                        }
                    }
                    value = true;
                }
            }
        }
        return value;
    }

    public void onPageEnd(String pageName) {
        if (this.pageName != null) {
            // The tracker's own page name is the key, and the argument goes into the value slot
            // that isSamePage compares with the stored activity; nothing is sent until setPageName
            // has set a non-null name.
            KeyedSessionEvent pageEvent = new KeyedSessionEvent(this.pageName);
            pageEvent.setValue(pageName);
            ZaltaViaManager.getInstance(context).dispatchSilentEvent(pageEvent);
        }
    }

    public String getPageName() {
        return pageName;
    }

    public void onNewPage(KeyedPageEvent eventToSend) {
        String currentSessionName = ZaltaViaManager.getInstance(context).getCurrentSessionName();
        // Without a session no record is saved, and currentPage keeps its previous value.
        if (currentSessionName != null) {
            String pageName = eventToSend.getKey();
            long startTime = eventToSend.getNanoTime();
            currentPage = new PageRecord(pageName, eventToSend.getTimeMillis(), startTime);
            currentPage.setActivityName(eventToSend.getValue());
            currentPage.setSessionName(currentSessionName);
            com.zaltavia.statistics.session.PageRecord lastRecord = currentPage.toEventData();
            DataManager.getInstance(context).savePageRecord(lastRecord);
        } else {
            SdkLogger.logWarnForced("onNewPage there is no session");
        }
    }

    public void onPageUpdate(KeyedSessionEvent event) {
        String currentSession = ZaltaViaManager.getInstance(context).getCurrentSessionName();
        if (currentSession != null) {
            if (isSamePage(event)) {
                com.zaltavia.statistics.session.PageRecord lastRecord = currentPage.toEventData();
                // Nanos are truncated to seconds, so a start of 1,000,000,000 and an event at
                // 4,200,000,000 give 3. currentPage stays set afterwards, so a later matching
                // update finishes the record again, measured from the same start.
                long durationTime = event.getNanoTime() - currentPage.getStartTime();
                int durationInSeconds = (int) TimeUnit.NANOSECONDS.toSeconds(durationTime);
                lastRecord.setDuration(durationInSeconds);
                DataManager.getInstance(context).finishPageRecord(lastRecord);
            } else {
                currentPage = null;
            }
        }
    }
}
