package com.zaltavia.statistics.task;

import android.content.Context;

import com.zaltavia.statistics.core.ActivityObserver;
import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.event.KeyedPageEvent;
import com.zaltavia.statistics.event.KeyedSessionEvent;
import com.zaltavia.statistics.event.NamedEvent;
import com.zaltavia.statistics.event.PersistentEvent;
import com.zaltavia.statistics.event.ReportableEvent;
import com.zaltavia.statistics.event.TimedEvent;
import com.zaltavia.statistics.event.TransientEvent;

/**
 * Hands an event and then each of its parents to the tracker that records it.
 */
public class EventDispatchTask extends BaseTask {
    private final Context context;
    private final TimedEvent event;

    public EventDispatchTask(Context context, TimedEvent event) {
        this.context = context;
        this.event = event;
    }

    @Override
    protected void doWork() {
        ZaltaViaManager manager = ZaltaViaManager.getInstance(context);
        ActivityObserver activityTracker = manager.getActivityTracker();
        // Each event in the parent chain takes only the first matching branch, so the order of
        // these instanceof tests decides which tracker an event of several types reaches.
        for (TimedEvent e = event; e != null; e = e.getParent()) {
            if (e instanceof TransientEvent) {
                manager.getSessionTracker().handleSessionResume((TransientEvent) e);
            } else if (e instanceof PersistentEvent) {
                manager.getSessionTracker().handleSessionPause((PersistentEvent) e);
            } else if (e instanceof KeyedPageEvent) {
                manager.getPageTracker().onNewPage((KeyedPageEvent) e);
            } else if (e instanceof KeyedSessionEvent) {
                manager.getPageTracker().onPageUpdate((KeyedSessionEvent) e);
            } else if (e instanceof NamedEvent && activityTracker != null) {
                activityTracker.updateCurrentActivity((NamedEvent) e);
            } else if (e instanceof ReportableEvent && activityTracker != null) {
                activityTracker.updateActivityDuration((ReportableEvent) e);
            }
        }
    }
}
