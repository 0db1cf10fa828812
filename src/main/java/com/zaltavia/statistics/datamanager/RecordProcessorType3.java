package com.zaltavia.statistics.datamanager;

/**
 * none: do the same thing
 */
public class RecordProcessorType3 extends RecordProcessor {
    protected RecordProcessorType3(DataSource source){
        super(source, 3);
    }
}
