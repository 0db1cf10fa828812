/*
 * Picks the RecordProcessor subclass for a type code and gives it the data source. Session, legacy
 * app event, activity and exception types each get their own class; any other code yields null,
 * which initProcessors would store in the map as is.
 */
package com.zaltavia.statistics.datamanager;

import com.zaltavia.statistics.core.TrackEventTypes.EventType;

/**
 * 根据type获取对应的processor,把指定的source和type封装入
 */
public class RecordProcessorFactory {

    public static final RecordProcessor create(int typeCode, DataSource source) {
        RecordProcessor processor = null;
        switch (typeCode) {
            case EventType.SESSION:
                processor = new SessionRecordProcessor(source);
                break;
            case EventType.LEGACY_APP_EVENT:
                processor = new AppEventRecordProcessor(source);
                break;
            case EventType.ACTIVITY:
                processor = new ActivityRecordProcessor(source);
                break;
            case EventType.EXCEPTION:
                processor = new ErrorReportRecordProcessor(source);
                break;
        }
        return processor;
    }
}
