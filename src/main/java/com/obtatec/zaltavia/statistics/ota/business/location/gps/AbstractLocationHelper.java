package com.obtatec.zaltavia.statistics.ota.business.location.gps;

import com.obtatec.zaltavia.statistics.ota.business.location.LocationPreparedListener;

/**
 * Base for geolocation sources; keeps the latest "longitude_latitude" and address, both "" until
 * set.
 */
public abstract class AbstractLocationHelper {
    private volatile String mGpsInfo = "";
    private volatile String mAddress = "";

    protected void setGpsInfo(double longitude, double latitude) {
        mGpsInfo = longitude + "_" + latitude;
    }

    public String getGpsInfo() {
        return mGpsInfo;
    }

    /**
     * A null address keeps the previous one.
     */
    public void setAddress(String address) {
        if (address != null) {
            mAddress = address;
        }
    }

    public String getAddress() {
        return mAddress;
    }

    public abstract void startLocation(LocationPreparedListener listener);

    public abstract void stopLocation();
}
