/*
 * Collects upload records for a single app id into one byte block that must fit a size budget. The
 * constructor sizes the fixed header and throws if the header alone exceeds maxSize. Each
 * tryAppendOneRecord call adds an event, preceded by a JSON common-info record the first time its
 * package name appears, and returns how many bytes it used so the caller can shrink its remaining
 * budget. getAllData puts the header, the records' total byte length and the record count in front
 * of the buffered records.
 */
package com.obtatec.zaltavia.statistics.ota.data;

import android.content.Context;

import com.obtatec.zaltavia.statistics.ota.business.event.BaseEvent;
import com.obtatec.zaltavia.statistics.ota.business.header.PublicInfoHeaderParams;
import com.obtatec.zaltavia.statistics.ota.business.header.PublicInfoHeaderUtils;
import com.obtatec.zaltavia.statistics.ota.exception.ReachedMaxSizeException;
import com.obtatec.zaltavia.statistics.ota.util.ByteUtil;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class OneAppEventDataHolder implements EventDataHolder {
	private static final String TAG = OneAppEventDataHolder.class.getSimpleName();
	private String mAppId;
	/**
	 * Header bytes for mAppId without the size and count fields, built once in the constructor and
	 * reused by every getAllData call.
	 */
	private byte[] mHeaderDataExceptCount;
	/**
	 * Records concatenated in append order; only appendNewEvent writes to it.
	 */
	private ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
	/**
	 * Package names whose common-info record has been queued, so each package gets that record
	 * once per holder.
	 */
	private HashSet<String> mPackageSet = new HashSet<String>();
	private int mHeaderLength = 0;
	/**
	 * Records in the buffer, counting common-info records as well as events; getAllData writes it
	 * into two bytes.
	 */
	private int mEventCount = 0;

	public OneAppEventDataHolder(String appId, int maxSize) throws ReachedMaxSizeException {
		mAppId = appId;
		// The extra 4 + 2 bytes leave room for the body size and the event count, which are
		// written separately in getAllData.
		mHeaderLength = PublicInfoHeaderUtils.getOneAppEventDataHeaderSizeExceptCount(appId) + 4 + 2;
		checkHasHeaderSpace(mHeaderLength, maxSize);
		mHeaderDataExceptCount = PublicInfoHeaderUtils.getOneAppEventDataHeaderDataExceptCount(appId);
	}

	private void checkHasHeaderSpace(int headerLength, int maxSize) throws ReachedMaxSizeException {
		if (headerLength > maxSize) {
			throw new ReachedMaxSizeException("reached max size when write app header");
		}
	}

	@Override
	public byte[] getAllData() {
		byte[] allData = new byte[0];
		// With no records the result is an empty array, not a header with a zero count.
		if (mEventCount > 0) {
			byte[] eventData = mByteArrayOutputStream.toByteArray();
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// Example: three records totalling 120 bytes give the header, then 120 in four bytes,
			// then 3 in two bytes, then the 120 record bytes.
			byte[] eventDataSize = ByteUtil.intToByte(eventData.length, 4);
			byte[] eventCount = ByteUtil.intToByte(mEventCount, 2);
			try {
				byteArrayOutputStream.write(mHeaderDataExceptCount);
				byteArrayOutputStream.write(eventDataSize);
				byteArrayOutputStream.write(eventCount);
				byteArrayOutputStream.write(eventData);
			} catch (IOException e) {
				LogUtils.logeForce(e);
			}
			allData = byteArrayOutputStream.toByteArray();
		}
		return allData;
	}

	@Override
	public int getCount() {
		return mEventCount;
	}
	
	@Override
	public int tryAppendOneRecord(Context context, BaseEvent event, int leftSize) throws ReachedMaxSizeException {
		int length = 0;
		// Once 65535 records are buffered, the event is logged and skipped and 0 is returned
		// without throwing.
		if (mEventCount >= 65535) {
			LogUtils.logd(TAG, LogUtils.getMethodName() + mAppId + " reached max event number");
		} else {
			String packageName = event.getPackageName();
			byte[] commonInfo = new byte[0];
			if (needInsertNewCommonInfo(packageName)) {
				commonInfo = toUploadCommonInfoArray(context, packageName);
				mPackageSet.add(packageName);
			}
			
			byte[] eventData = event.toUploadByteArray();
			int eventSize = commonInfo.length + eventData.length;
			// Only the new record bytes are checked against leftSize. Example: 40 bytes of common
			// info plus 60 of event with leftSize 90 throws.
			if (eventSize > leftSize) {
				throw new ReachedMaxSizeException("reached max size when add event");
			}
			
			length =  appendNewEvent(commonInfo, eventData, eventSize);
		}
		
		return length;
	}

	/**
	 * Returns eventSize on success and 0 if a write fails. A common-info record counts as its own
	 * record, so the first event for a package raises mEventCount by 2.
	 */
	private int appendNewEvent(byte[] commonInfo, byte[] eventData, int eventSize) {
		try {
			if (commonInfo.length > 0) {
				mByteArrayOutputStream.write(commonInfo);
				mEventCount++;
			}
			
			mByteArrayOutputStream.write(eventData);
			mEventCount++;
		} catch (IOException e) {
			LogUtils.logeForce(e);
			eventSize = 0;
		}
		
		return eventSize;
	}

	private boolean needInsertNewCommonInfo(String packageName) {
		return !mPackageSet.contains(packageName);
	}

	@Override
	public int getHeaderLength() {
		return mHeaderLength;
	}
	
	/**
	 * Builds the common-info record: the tag byte, a two-byte length of the JSON, then the JSON
	 * holding the public header params, the current network type, the package name as pn and the
	 * app id as ai. It returns an empty array if the stream write fails, and the event is then
	 * appended without common info.
	 */
	private byte[] toUploadCommonInfoArray(Context context, String packageName) {
		PublicInfoHeaderParams params = new PublicInfoHeaderParams(context);
		params.setUploadNet(NetworkUtils.getCurrentNetworkTypeName(context));
		JSONObject json = params.toUploadJson();
		try {
			json.put("pn", packageName);
			json.put("ai", mAppId);
		} catch (JSONException e) {
			LogUtils.logeForce(e);
		}
		LogUtils.logd(TAG, LogUtils.getMethodName() + " append comon " + json.toString());
		byte[] content = json.toString().getBytes();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] length = ByteUtil.intToByte(content.length, 2);
		try {
			// tag byte of the common info field
			byteArrayOutputStream.write(6);
			byteArrayOutputStream.write(length);
			byteArrayOutputStream.write(content);
			content = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			LogUtils.logeForce(e);
			content = new byte[0];
		}
		return content;
	}
}
