/*
 * Handles one Tencent location result: a successful fix stores coordinates and address in the
 * locator, and any other code is only logged. In both cases the locator's callback is told and
 * updates are removed, so each start yields a single result.
 */
package com.zaltavia.statistics.core.location.geo;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.zaltavia.statistics.util.SdkLogger;

class TencentLocationCallback implements TencentLocationListener {
    final TencentLocator locator;

    TencentLocationCallback(TencentLocator locator) {
        this.locator = locator;
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int code, String errorMsg) {
        if(code == TencentLocation.ERROR_OK) {
            this.locator.setCoordinates(tencentLocation.getLongitude(), tencentLocation.getLatitude());
            this.locator.setAddress(tencentLocation.getAddress());
            SdkLogger.logDebug(TencentLocator.TAG, "onLocationChanged = " + this.locator.getCoordinates() + " " + this.locator.getAddress());
        }
        else{
            SdkLogger.logDebug(TencentLocator.TAG, "onLocationChanged    error = " + code + " " + errorMsg);
        }

        // The string is always null; LocationAddressCallback reads the stored values instead, so
        // after an error it sees the previous or empty ones.
        this.locator.callback.onLocationInfo(null);
        this.locator.manager.removeUpdates(this.locator.listener);
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        SdkLogger.logDebug(TencentLocator.TAG, "onStatusUpdate = " + name + " "+ status + " " +desc);
    }
}
