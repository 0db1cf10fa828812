/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), which is not served by a
 * public registry: a fix taken from the platform's LocationManager. Only the members the code calls.
 */
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocation {
    public static final int ERROR_OK = 0;

    private final Location location;

    TencentLocation(Location location) {
        this.location = location;
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    /** The platform fix carries no address; an empty one is reported. */
    public String getAddress() {
        return "";
    }
}
