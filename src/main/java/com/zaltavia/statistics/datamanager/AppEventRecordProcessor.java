package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.core.TrackEventTypes.EventType;

/**
 * none: do the same thing
 */
public class AppEventRecordProcessor extends RecordProcessor {
    /**
     * Adds nothing to RecordProcessor beyond fixing the type to LEGACY_APP_EVENT.
     */
    protected AppEventRecordProcessor(DataSource source){
        super(source, EventType.LEGACY_APP_EVENT);
    }
}
