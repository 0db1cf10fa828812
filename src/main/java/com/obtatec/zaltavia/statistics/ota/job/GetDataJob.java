/*
 * Runs a subclass query once as a job and hands its result to threads that call getData. Those
 * threads block until the query ends. runTask stores the result under a shared lock and signals
 * the lock's condition. getData waits on that condition until the ended flag is set.
 */
package com.obtatec.zaltavia.statistics.ota.job;

import com.obtatec.zaltavia.statistics.ota.util.LogUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class GetDataJob<T> extends Job {

	private T mData = null;
	private Lock mLock = new ReentrantLock(); //重入所对象
	private Condition mCondition = mLock.newCondition();
	private volatile boolean mQueryEnded = false; //是否结束查询
	private int mTimeOutTimes = 0;
	
	public T getData() {
		try {
			mLock.lockInterruptibly();
			while(!mQueryEnded) {
				// Each wait lasts at most five seconds. Any wake-up is counted, and a trace prints
				// when the flag is still unset.
				mCondition.await(5, TimeUnit.SECONDS);
				mTimeOutTimes++;
				if(!mQueryEnded) {
					new RuntimeException("time out" + mTimeOutTimes).printStackTrace();
				}
			}
		} catch(Exception e) {
			LogUtils.logeForce(e);
		} finally  {
			mLock.unlock();
		}
		return mData;
	}

	@Override
	protected void runTask() {
		try {
			mLock.lockInterruptibly();
			mData = qureyData();
			mCondition.signalAll();
		} catch (Exception e) {
			LogUtils.logeForce(e);
		} finally {
			// This is set in finally so waiters stop even when qureyData throws, leaving mData
			// unchanged.
			mQueryEnded = true;
			mLock.unlock();
		}
	}

	public abstract T qureyData();

}
