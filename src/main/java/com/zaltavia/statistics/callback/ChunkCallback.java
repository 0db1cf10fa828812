package com.zaltavia.statistics.callback;

/**
 * Receives the start of a transfer and then each data block read.
 */
public abstract class ChunkCallback {

	/**
	 * 开始传送
	 */
	public abstract void onStart();

	/**
	 * 读取到数据
	 * 
	 * @param block 数据块
	 * @param blen  数据块大小
	 */
	public abstract void onChunk(byte[] block, int blen);
}
