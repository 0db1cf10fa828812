package com.zaltavia.statistics.datamanager;

/**
 * none: do the same thing
 */
public class ErrorReportRecordProcessor extends RecordProcessor {
    protected ErrorReportRecordProcessor(DataSource source){
        super(source, 3);
    }
}
