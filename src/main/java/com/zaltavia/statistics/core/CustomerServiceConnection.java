/*
 * Publishes the bound customer service into ServiceImprovementChecker's static service field when
 * binding succeeds, and clears it on disconnect. Both happen under the owner's lock, so
 * readImprovementState sees either null or a usable proxy, and it rebinds when it sees null.
 */
package com.zaltavia.statistics.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obtatec.gncustomerservice.aidl.server.IStatisticsInterface;
import com.zaltavia.statistics.util.SdkLogger;

class CustomerServiceConnection implements ServiceConnection {
	final ServiceImprovementChecker owner;

	CustomerServiceConnection(ServiceImprovementChecker owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		synchronized (owner.lock) {
			ServiceImprovementChecker.service = null;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		synchronized (owner.lock) {
			SdkLogger.logDebug(ServiceImprovementChecker.tag, SdkLogger.buildCallerLabel("onServiceConnected")+ "customer service bind success!");
			ServiceImprovementChecker.service = IStatisticsInterface.Stub.asInterface(service);
		}
	}
}
