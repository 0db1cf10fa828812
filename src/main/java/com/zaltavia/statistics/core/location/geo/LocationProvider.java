/*
 * Base for location sources: keeps the last fix as longitude_latitude text and the last address,
 * both empty until set, and declares start and stop.
 */
package com.zaltavia.statistics.core.location.geo;

import com.zaltavia.statistics.core.location.LocationInfoCallback;

public abstract class LocationProvider {
    private String coordinates = "";
    private String address = "";

    protected void setCoordinates(double longitude, double latitude) {
        // Longitude 116.5 and latitude 39.9 give 116.5_39.9, using Java's double-to-string form.
        this.coordinates = longitude + "_" + latitude;
    }

    public String getCoordinates() {
        return this.coordinates;
    }

    public void setAddress(String address) {
        if (address != null) {
            this.address = address;
        }

    }

    public String getAddress() {
        return this.address;
    }

    public abstract void stopUpdates();

    public abstract void startUpdates(LocationInfoCallback callback);
}
