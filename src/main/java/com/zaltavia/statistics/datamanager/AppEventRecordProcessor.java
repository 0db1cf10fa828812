package com.zaltavia.statistics.datamanager;

/**
 * none: do the same thing
 */
public class AppEventRecordProcessor extends RecordProcessor {
    protected AppEventRecordProcessor(DataSource source){
        super(source, 1);
    }
}
