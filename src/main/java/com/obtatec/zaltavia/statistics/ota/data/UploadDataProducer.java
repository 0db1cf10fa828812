package com.obtatec.zaltavia.statistics.ota.data;

/**
 * Fills a holder with pending records, each marked with the given upload network type, up to
 * maxSize bytes.
 */
public interface UploadDataProducer {
	public int putMaxSizeData(EventDataHolder eventDataHolder, String nowNetworkType, int maxSize);
}
