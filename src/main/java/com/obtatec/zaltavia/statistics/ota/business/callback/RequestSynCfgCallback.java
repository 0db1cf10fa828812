package com.obtatec.zaltavia.statistics.ota.business.callback;

import com.obtatec.zaltavia.statistics.ota.cfg.CfgObject;

/**
 * 配置参数同步请求回调
 */
public abstract class RequestSynCfgCallback {
	/**
	 * 配置参数更新成功回调
	 * 
	 * @param object
	 */
	public abstract void onSynOk(CfgObject object);

	/**
	 * 配置参数更新失败失败回调(包括网络失败和服务器数据处理失败所有从服务器为非正常返回的情况)
	 */
	public abstract void onSynFailed();
}
