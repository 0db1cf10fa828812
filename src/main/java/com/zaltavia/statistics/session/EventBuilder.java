package com.zaltavia.statistics.session;

import android.content.Context;

import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects event fields and builds an AppEvent, or a PageEvent when the session flag is set.
 */
public class EventBuilder {

    private String eventId = "";
    private String eventLabel = "";
    private long timestamp;
    private Map<String, Object> params = null;
    private boolean useSession = false;

    public void setEventId(String eventId) {
        if (eventId != null) {
            this.eventId = eventId;
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setEventLabel(String eventLabel) {
        if (eventLabel != null) {
            this.eventLabel = eventLabel;
        }
    }

    /**
     * Copies the map so that later changes by the caller do not affect the built event.
     */
    public void setParams(Map<String, Object> params) {
        if (params != null) {
            this.params = new HashMap<String, Object>(params);
        }
    }

    public void setUseSession(boolean useSession) {
        this.useSession = useSession;
    }

    /**
     * Both branches fill the same fields; only the runtime class differs.
     */
    public AppEvent build(Context context) {
        AppEvent event = null;
        if (useSession) {
            event = buildSession(context);
        } else {
            event = new AppEvent();
            fillEvent(context, event);
        }
        return event;
    }

    public AppEvent buildSession(Context context) {
        PageEvent event = new PageEvent();
        fillEvent(context, event);
        return event;
    }

    /**
     * The session id is read from ZaltaViaManager at fill time, not when the builder is configured. A
     * null params map is passed straight to mapToJsonString.
     */
    public void fillEvent(Context context, AppEvent event) {
        event.setEventId(eventId);
        event.setEventLabel(eventLabel);
        event.setTimestamp(timestamp);
        event.setParaMap(CommonUtils.mapToJsonString(params));
        event.setSessionId(ZaltaViaManager.getInstance(context).getCurrentSessionName());
    }
}
