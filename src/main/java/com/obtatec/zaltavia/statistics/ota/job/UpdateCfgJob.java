/*
 * Fetches a sync configuration from a server and reports it through a sync callback. runTask
 * builds a POST URL from the current config version and app id, then hands it to HttpClientUtils
 * with an inner HTTP callback. That callback checks the status header and parses the body into a
 * CfgObject. It then calls notifySynCallback, which reports either the object or a failure.
 * releaseResource clears the sync callback, the parsed object and the HTTP callback.
 */
package com.obtatec.zaltavia.statistics.ota.job;

import com.obtatec.zaltavia.statistics.ota.business.callback.HttpCallback;
import com.obtatec.zaltavia.statistics.ota.business.callback.RequestSynCfgCallback;
import com.obtatec.zaltavia.statistics.ota.cfg.CfgObject;
import com.obtatec.zaltavia.statistics.ota.cfg.ParseSyncCfgUtil;
import com.obtatec.zaltavia.statistics.ota.projecttype.ProjectConfigSingleton;
import com.obtatec.zaltavia.statistics.ota.util.HttpClientUtils;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.Utils;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

public class UpdateCfgJob extends Job {

	static final String TAG = UpdateCfgJob.class.getSimpleName();

	/**
	 * Config version sent as parameter a of the request URL.
	 */
	private int mCfgVerNum ;
	CfgObject mCfgObject;
	/**
	 * Set only after the body parses; it decides between onSynOk and onSynFailed.
	 */
	boolean mHasNewCfg = false;
	private RequestSynCfgCallback mRequestSynCfgCallback;

	private HttpCallback mHttpCallback = new HttpCallback() {

		@Override
		public void onResult(HttpResponse response) {
			handleHttpResponse(response);
		}

		@Override
		public void onException(Exception e) {
			e.printStackTrace();
			// A transport error is reported as a failed sync, because no config has been parsed.
			notifySynCallback();
		}

		// Only an OK status header leads to parsing; other codes are logged and reported as a
		// failed sync.
		private void handleHttpResponse(HttpResponse response) {
			int responseCode = parseResultCode(response);
			if (isErrorResultCode(responseCode)) {
				LogUtils.logd(TAG, LogUtils.getMethodName() + " result code = " + responseCode);
				notifySynCallback();
			} else {
				parseCfgData(response);
			}
		}

		private boolean isErrorResultCode(int responseCode) {
			return responseCode != HttpStatus.SC_OK;
		}

		private int parseResultCode(HttpResponse response) {
			// A missing or non-numeric status header leaves SC_OK, so the body is still parsed.
			int responseCode = HttpStatus.SC_OK;
			String resultCodeStr = HttpClientUtils.getStatusHeader(response);
			try {
				responseCode = Integer.parseInt(resultCodeStr);
			} catch (NumberFormatException e) {
			}
			return responseCode;
		}

		private void parseCfgData(HttpResponse response) {
			try {
				InputStream is = HttpClientUtils.getHttpEntryContent(response);
				mCfgObject = ParseSyncCfgUtil.parseCfgDataFromStream(is);
				LogUtils.logd(TAG, LogUtils.getMethodName() + " new cfg is " + mCfgObject.toString());
				mHasNewCfg = true;
			} catch(Exception e) {
				LogUtils.logeForce(e);
			} finally {
				// Runs even when parsing throws, so a parse failure is still reported, as
				// onSynFailed.
				notifySynCallback();
			}
		}

	};

	public UpdateCfgJob(RequestSynCfgCallback callback, int cfgVerNum) {
		mRequestSynCfgCallback = callback;
		mCfgVerNum = cfgVerNum;
	}

	@Override
	protected void runTask() {
		getCfgFromServer();
	}

	@Override
	protected void releaseResource() {
		mRequestSynCfgCallback = null;
		mCfgObject = null;
		mHttpCallback = null;
	}

	/**
	 * Does nothing once releaseResource has cleared the sync callback.
	 */
	final void notifySynCallback() {
		if (mRequestSynCfgCallback != null) {
			if (mHasNewCfg) {
				mRequestSynCfgCallback.onSynOk(mCfgObject);
			} else {
				mRequestSynCfgCallback.onSynFailed();
			}
		}
	}

	/**
	 * <p>Title: getCfgFromServer</p>
	 * <p>Description: 主动从服务器拿配置文件</p>
	 */
	public void getCfgFromServer() {
		excuteSynCfgRequest(createSynCfgUrl());
	}

	/**
	 * <p>Title: excuteSynCfgRequest</p>
	 * <p>Description: 向服务器请求配置文件</p>
	 */
	private InputStream excuteSynCfgRequest(String url) {
		HttpPost post = new HttpPost(url);
		HttpClientUtils.excute(post, mHttpCallback);
		return null;
	}

	/**
	 * <p>Title: createSynCfgUrl</p>
	 * <p>Description: 组装配置文件下载地址</p>
	 */
	private String createSynCfgUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(getHostUrl());
		// With version 3 the query reads a=3&b=7&c= followed by the app id, appended straight to
		// the host URL with no separator.
		sb.append("a=" + mCfgVerNum);
		sb.append("&b=7");
		sb.append("&c=" + ProjectConfigSingleton.getInstance().getOtaAppId());
		return sb.toString();
	}
	
	private String getHostUrl() {
		// Picks the test or production sync URL from the project config.
		return Utils.isTestEnvironment() ? ProjectConfigSingleton.getInstance().getSyncCfgUrl() : ProjectConfigSingleton.getInstance().getSyncCfgProductUrl();
	}

}
