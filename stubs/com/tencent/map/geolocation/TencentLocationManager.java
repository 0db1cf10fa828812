/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation): a request gets one answer,
 * posted to the caller's looper while the request is active: the platform's last known fix
 * (GPS, else network) with ERROR_OK, or an error when the platform has none.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class TencentLocationManager {
    public static final int ERROR_NO_FIX = 404;

    private static TencentLocationManager instance;

    private final Context context;
    private final Set<TencentLocationListener> active = new HashSet<TencentLocationListener>();

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    /** The stand-in needs no key. */
    public void setKey(String key) {
    }

    /** Returns 0 when the request is accepted. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        synchronized (active) {
            active.add(listener);
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                synchronized (active) {
                    if (!active.contains(listener)) {
                        return;
                    }
                }
                Location fix = lastKnownFix();
                if (fix != null) {
                    listener.onLocationChanged(new TencentLocation(fix), TencentLocation.ERROR_OK, "ok");
                } else {
                    listener.onLocationChanged(null, ERROR_NO_FIX, "no fix");
                }
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        synchronized (active) {
            active.remove(listener);
        }
    }

    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return fix != null ? fix : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
