package com.zaltavia.statistics.datamanager;

/**
 * none: do the same thing
 */
public class RecordProcessorType1 extends RecordProcessor {
    protected RecordProcessorType1(DataSource source){
        super(source, 1);
    }
}
