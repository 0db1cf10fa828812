package com.obtatec.zaltavia.statistics.ota.business.callback;

/**
 * 生成用户提交数据完成时回调使用
 */
public abstract class ProduceDataCallback {

	/**
	 * async操作成功
	 */
	public abstract void onProduceOk(byte[] byteData, int recordTotalCount,
			String md5);

	/**
	 * async操作失败
	 */
	public abstract void onProduceFailed();
}
