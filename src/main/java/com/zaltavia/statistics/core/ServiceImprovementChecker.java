/*
 * Asks a bound AIDL service in the customer-service package for the user improvement state.
 * Binding starts in the constructor and is asynchronous: CustomerServiceConnection fills the
 * static service field later. A check made before the connection arrives therefore rebinds and
 * returns false. A failed remote call unbinds and clears the field, so the next check binds again.
 * The static field is shared by every instance in the process.
 */
package com.zaltavia.statistics.core;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.obtatec.gncustomerservice.aidl.server.IStatisticsInterface;
import com.zaltavia.statistics.util.SdkLogger;

public class ServiceImprovementChecker extends ImprovementChecker{
	protected static final String tag = ServiceImprovementChecker.class.getSimpleName();
	/**
	 * Written by CustomerServiceConnection and by unbindIStatisticsService; null means not
	 * connected.
	 */
	static IStatisticsInterface service = null;
	Object lock = new Object();
	private ServiceConnection connection = new CustomerServiceConnection(this);
	
	public ServiceImprovementChecker(Context context) {
		super(context);
		this.bindIStatisticsService();
	}
	
	/**
	 * 通过调用customer service 的 AIDL接口，获取改进计划的状态
	 */
	@Override
	protected boolean readImprovementState() {
		// Never throws: the unbound case and a failed remote call both give false.
		try {
			synchronized (lock) {
				if (this.isServiceUnbound()) {
					this.bindIStatisticsService();
					SdkLogger.logDebugForced("getImprovementStateFromCustomerService() sIStatisticsInterface is null");
				} else {
					return service.getUserImprovementState();
				}
			}
			return false;
		} catch (Exception e) {
			SdkLogger.logErrorWithThrowable(tag, "getImprovementStateFromCustomerService ", e);
			this.unbindIStatisticsService();
		}
		return false;
	}
	
	private boolean isServiceUnbound(){
		return service == null;
	}
	
	private void bindIStatisticsService() {
		synchronized (lock) {
			try {
				SdkLogger.logDebugForced("Thread " + Thread.currentThread().getId() + " bindIStatisticsService ");
				// The interface name is the action; the package makes the intent explicit, as
				// Android 5.0 and later require for bindService.
				Intent intent = new Intent( IStatisticsInterface.class.getName() );
				intent.setPackage("com.obtatec.gncustomerservice");
				context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				SdkLogger.logErrorTrace(e);
			}
		}
	}
	
	private void unbindIStatisticsService() {
		synchronized (lock) {
			try {
				SdkLogger.logDebug(tag, "unbindIStatisticsService");
				service = null;
				this.context.unbindService(connection);
			} catch (Exception e) {
				SdkLogger.logDebug(tag, SdkLogger.buildCallerLabel("unbindIStatisticsService") + e.toString());
			}
		}
	}

}
