/*
 * Receives the cell result string from CellStateMonitor, logs it and stores it in the collector's
 * locationInfo field, which getLocationInfo reads.
 */
package com.zaltavia.statistics.core.location;

import com.zaltavia.statistics.util.SdkLogger;

class CellInfoCallback implements LocationInfoCallback {
    final LocationCollector owner;

    CellInfoCallback(LocationCollector owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationInfo(String s) {
        SdkLogger.logDebugMessage("locationInfo="+s);
        this.owner.locationInfo = s;
    }
}
