/*
 * Forwards start, stop and the coordinate and address reads to one TencentLocator, built from the
 * constructor's context and held as a LocationProvider.
 */
package com.zaltavia.statistics.core.location.geo;

import android.content.Context;

import com.zaltavia.statistics.core.location.LocationInfoCallback;

public class LocationFacade {
    private LocationProvider provider;

    public LocationFacade(Context context) {
        this.provider = new TencentLocator(context);
    }

    public void stop() {
        this.provider.stopUpdates();
    }

    public void start(Context context, LocationInfoCallback callback) {
        this.provider.startUpdates(callback);
    }

    public String getCoordinates() {
        return this.provider.getCoordinates();
    }

    public String getAddress() {
        return this.provider.getAddress();
    }
}
