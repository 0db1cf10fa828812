/*
 * Base runnable that calls the subclass task and then reports success, or the thrown error, to an
 * optional callback. Resources are released in every case.
 */
package com.obtatec.zaltavia.statistics.ota.job;

import com.obtatec.zaltavia.statistics.ota.util.LogUtils;

public abstract class Job implements Runnable {

	protected Callback mCallback;

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	@Override
	public void run() {
		try {
			runTask();
			if (mCallback != null) {
				mCallback.onSuccess();
			}
		} catch (Throwable e) {
			LogUtils.logeForce(e);
			if (mCallback != null) {
				mCallback.onError(e);
			}
		} finally {
			release();
		}
	}

	/**
	 * Errors from releaseResource are only logged, so they never reach the callback or escape run.
	 */
	private void release() {
		try {
			releaseResource();
		} catch (Throwable e) {
			LogUtils.logeForce(e);
		}
	}

	protected void releaseResource() {
	}

	protected abstract void runTask();

	public interface Callback {

		void onSuccess();

		void onError(Throwable e);

	}

}
