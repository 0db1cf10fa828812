/*
 * Drives the Tencent location SDK: startUpdates builds a request, obtains and keys the manager on
 * first use, stores the callback and requests updates through a TencentLocationCallback, which
 * reads the callback and manager fields back. stopUpdates removes that listener and drops the
 * callback.
 */
package com.zaltavia.statistics.core.location.geo;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationManagerOptions;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.zaltavia.statistics.core.location.LocationInfoCallback;
import com.zaltavia.statistics.util.SdkLogger;

public class TencentLocator extends LocationProvider {
    static final String TAG = TencentLocator.class.getSimpleName();
    private Context context;
    TencentLocationListener listener;
    TencentLocationManager manager;
    LocationInfoCallback callback;


    public TencentLocator(Context context) {
        this.listener = new TencentLocationCallback(this);
        this.context = context;
    }

    @Override
    public void stopUpdates() {
        if (this.manager != null) {
            this.manager.removeUpdates(this.listener);
        }

        this.callback = null;
    }

    @Override
    public void startUpdates(LocationInfoCallback locationInfoCallback) {
        TencentLocationRequest request = TencentLocationRequest.create();
        // The long interval matters little, since the listener removes itself after the first
        // result.
        request.setAllowCache(false);
        request.setInterval(1000000);//设置定位周期为1000s
        request.setRequestLevel(1);

        if (this.manager == null) {
            manager = TencentLocationManager.getInstance(this.context);
            this.manager.setKey("YOUR_TENCENT_MAP_KEY");
        }

        // Stored before the request, so the listener finds it when a result arrives.
        this.callback = locationInfoCallback;

        if(TencentLocationManagerOptions.isLoadLibraryEnabled()) {
            int startFlag = this.manager.requestLocationUpdates(request, this.listener);
            SdkLogger.logDebug(TAG, "startLocation = " + startFlag);
        }
        else{
            // When TencentLocationManagerOptions reports library loading disabled, no request is
            // made and the stored callback is never called.
            SdkLogger.logDebug(TAG, "startLocation  load lib error");
        }
    }
}
