/*
 * Posts a byte payload to the upload server and turns the reply into a callback result. runTask
 * builds the URL, wraps the bytes in a stream entity and passes the POST to HttpClientUtils with
 * an inner HTTP callback. That callback gunzips the body and reads it as JSON into mSendResult. It
 * then uses the status field s: 900 means success with a new config, 901 means success without
 * one, and anything else is an error. The array d is passed on as error app ids. Each of the four
 * outer notify methods clears the callback after calling it, so only the first outcome is
 * delivered.
 */
package com.obtatec.zaltavia.statistics.ota.job;

import com.obtatec.zaltavia.statistics.ota.business.callback.HttpCallback;
import com.obtatec.zaltavia.statistics.ota.business.callback.SendDataCallback;
import com.obtatec.zaltavia.statistics.ota.projecttype.ProjectConfigSingleton;
import com.obtatec.zaltavia.statistics.ota.util.HttpClientUtils;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.UnGZIP;
import com.obtatec.zaltavia.statistics.ota.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadDataJob extends Job {

	static final String TAG = UploadDataJob.class.getSimpleName();

	private byte[] mData;
	JSONObject mSendResult;
	private boolean mHasPublicInfoHeader;
	SendDataCallback mSendDataCallback;

	private HttpCallback mHttpCallback = new HttpCallback() {

		@Override
		public void onResult(HttpResponse response) {
			handleHttpResponse(response);
		}

		@Override
		public void onException(Exception e) {
			e.printStackTrace();
			notifySendCallbackNetworkError();
		}

		private void handleHttpResponse(HttpResponse response) {
			// Stays 200 if reading s fails, and isErrorStatus treats 200 as an error.
			int status = 200;
			try {
				parseHttpResponse(response);
			} catch (Exception e) {
				LogUtils.logeForce(e);
				// An unreadable or non-JSON body is reported as status 500.
				notifySendCallbackOtherError(500);
				return;
			}
			try {
				status = getStatus();
			} catch (JSONException e) {
				LogUtils.logeForce(e);
			}
			if (isErrorStatus(status)) {
				notifySendCallbackOtherError(status);
			} else {				
				// The error app id report comes before, and in addition to, the final success
				// call.
				if(hasErrorAppIds()){
					notifySendCallbackHasErrorAppIs(true);
				}else{
					notifySendCallbackHasErrorAppIs(false);
				}
				if (hasNewCfg()) {
					notifySendCallbackUpdateCfg();
				} else {
					notifySendCallbackSuccessful();
				}
			}
		}
		
		private JSONArray getErrorAppIds(){
			JSONArray errorAppIds = null;
			try {
				// A missing d field yields null, which hasErrorAppIds treats as no errors.
				errorAppIds = mSendResult.getJSONArray("d");
			} catch (JSONException e) {
			}
			return errorAppIds;
		}
		
		private void notifySendCallbackHasErrorAppIs(boolean isError){
			if(mSendDataCallback != null){
				mSendDataCallback.onErrorAppIdSynResult(isError, getErrorAppIds());
			}
		}

		private boolean hasErrorAppIds(){
			JSONArray errorAppIds =  getErrorAppIds();
			if(errorAppIds != null){
				// A present but empty array also counts as no errors.
				return errorAppIds.length()== 0 ? false :true;
			}
			return false;
		}
		
		private boolean hasNewCfg() {
			try {
				if (getStatus() == 900) {
					return true;
				}
			} catch (JSONException e) {
				LogUtils.logeForce(e);
			}
			return false;
		}

		private void parseHttpResponse(HttpResponse response)
				throws IllegalStateException, IOException, JSONException {
			parseHttpEntry(response.getEntity());
		}

		private void parseHttpEntry(HttpEntity entity)
				throws IllegalStateException, IOException, JSONException {
			byte[] compressData = HttpClientUtils.getDataFromInputStream(entity.getContent());
			byte[] data = UnGZIP.decompress(compressData);
			String jsonStr = new String(data, "UTF-8");
			mSendResult = new JSONObject(jsonStr);
			int status = getStatus();
			LogUtils.logd(TAG, LogUtils.getMethodName() + " mSendResult = " + mSendResult.toString() + " status " + status);
		}

		private boolean isErrorStatus(int status) {
			// Only 900 and 901 count as success, so HTTP-style codes such as 200 are errors here.
			return status != 901
					&& status != 900;
		}

	};

	public UploadDataJob(byte[] data, boolean hasPublicInfoHeader,
			SendDataCallback callback) {
		mData = data;
		mHasPublicInfoHeader = hasPublicInfoHeader;
		mSendDataCallback = callback;
	}

	private HttpPost createHttpPost(String url, ByteArrayInputStream bi) {
		HttpPost httpPost = new HttpPost(url);
		// The entity length is the whole payload, since available() on a fresh byte array stream
		// equals the array length.
		InputStreamEntity entity = new InputStreamEntity(bi, bi.available());
		httpPost.setEntity(entity);
		return httpPost;

	}

	private String getHostUrl(boolean hasPublicHeader) {
		StringBuilder sb = new StringBuilder();
		sb.append(Utils.isTestEnvironment() ? ProjectConfigSingleton
				.getInstance().getUploadUrl() : ProjectConfigSingleton
				.getInstance().getUploadProductUrl());
		// The host URL is followed directly by &d=, so with a header the URL ends in &d=1&t= and
		// the current milliseconds.
		sb.append("&d=");
		if (hasPublicHeader) {
			sb.append("1");
		} else {
			sb.append("0");
		}
		sb.append("&t=" + System.currentTimeMillis());
		return sb.toString();
	}

	final void notifySendCallbackNetworkError() {
		if (mSendDataCallback != null) {
			mSendDataCallback.onNetworkError();
			mSendDataCallback = null;
		}
	}

	final void notifySendCallbackUpdateCfg() {
		if (mSendDataCallback != null) {
			mSendDataCallback.onSuccessfulHasNewCfg();
			mSendDataCallback = null;
		}
	}

	final void notifySendCallbackSuccessful() {
		if (mSendDataCallback != null) {
			mSendDataCallback.onSuccessfulNoNewCfg();
			mSendDataCallback = null;
		}
	}

	final void notifySendCallbackOtherError(int status) {
		if (mSendDataCallback != null) {
			mSendDataCallback.onOtherError(status);
			mSendDataCallback = null;
		}
	}

	final int getStatus() throws JSONException {
		// Throws JSONException when s is missing or not a number; mSendResult must already be set
		// by parseHttpEntry.
		return mSendResult.getInt("s");
	}

	@Override
	protected void runTask() {
		String url;
		ByteArrayInputStream bi = null;
		HttpPost httpPost;
		try {
			url = getHostUrl(mHasPublicInfoHeader);
			bi = new ByteArrayInputStream(mData);
			httpPost = createHttpPost(url, bi);
			LogUtils.logi(TAG, "send data to server");
			HttpClientUtils.excute(httpPost, mHttpCallback);
		} catch (Exception e) {
			LogUtils.logeForce(e);
			// A failure building or sending the request is reported as a network error.
			notifySendCallbackNetworkError();
		} finally {
			// Closes the payload stream whether or not the request was built.
			Utils.closeIOStream(bi);
		}
	}

	@Override
	protected void releaseResource() {
		mSendDataCallback = null;
		mData = null;
		mHttpCallback = null;
	}

}
