package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.core.TrackEventTypes.EventType;

/**
 * none: do the same thing
 */
public class ErrorReportRecordProcessor extends RecordProcessor {
    /**
     * Adds no behavior; it only binds RecordProcessor to the EXCEPTION type.
     */
    protected ErrorReportRecordProcessor(DataSource source){
        super(source, EventType.EXCEPTION);
    }
}
