package com.obtatec.zaltavia.statistics.ota.data;

/**
 * Fills a holder from the named table up to maxSize bytes.
 */
public interface UploadDataProducer {
	public int putMaxSizeData(EventDataHolder eventDataHolder, String tableName, int maxSize);
}
