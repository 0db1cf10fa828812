package com.zaltavia.statistics.session;

import android.content.Context;

import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects event fields and builds an AppEvent, or a RealtimeAppEvent when the realtime flag is set.
 */
public class EventBuilder {

    private String eventId = "";
    private String eventLabel = "";
    private long timestamp;
    private Map<String, Object> params = null;
    private boolean realtime = false;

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

    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    /**
     * Both branches fill the same fields; only the runtime class differs.
     */
    public AppEvent build(Context context) {
        AppEvent event = null;
        if (realtime) {
            event = buildRealtime(context);
        } else {
            event = new AppEvent();
            fillEvent(context, event);
        }
        return event;
    }

    public AppEvent buildRealtime(Context context) {
        RealtimeAppEvent event = new RealtimeAppEvent();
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
