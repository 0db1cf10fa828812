/*
 * Obtains a location fix through the Tencent location SDK and reports completion to a
 * LocationPreparedListener. startLocation builds a request, creates the SDK manager on first use,
 * stores the listener and registers the inner callback. On success the first onLocationChanged
 * stores coordinates and address through the base class; on success or failure it then notifies
 * the listener with null and unregisters itself. If registration returns nonzero or the native
 * library cannot be loaded, the listener is notified at once. stopLocation unregisters and drops
 * the listener.
 */
package com.obtatec.zaltavia.statistics.ota.business.location.gps;

import android.content.Context;

import com.obtatec.zaltavia.statistics.ota.business.location.LocationPreparedListener;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationManagerOptions;
import com.tencent.map.geolocation.TencentLocationRequest;

public class TencentLocationHelper extends AbstractLocationHelper {
    static final String TAG = TencentLocationHelper.class.getSimpleName();
    private Context mContext;
    TencentLocationManager mTencentLocationManager;
    TencentLocationListener mTencentLocationListener = new TencentLocationListener() {

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
            LogUtils.logd(TAG, "onStatusUpdate = " + name + " " + status + " " + desc);
        }

        @Override
        public void onLocationChanged(TencentLocation location, int error, String reason) {
            if (error == TencentLocation.ERROR_OK) {
                // 定位成功
                setGpsInfo(location.getLongitude(), location.getLatitude());
                setAddress(location.getAddress());
                LogUtils.logd(TAG, "onLocationChanged = " + getGpsInfo() + " " + getAddress());
            } else {
                // 定位失败
                LogUtils.logd(TAG, "onLocationChanged    error = " + error + " " + reason);
            }
            // The listener is called with null whether or not the fix succeeded; a successful fix
            // is available only through the values set above.
            mLocationPreparedListener.onLocationPrepared(null);
            // Removing updates after the first callback turns the periodic request into a single
            // report.
            mTencentLocationManager.removeUpdates(mTencentLocationListener);
        }

    };

    public TencentLocationHelper(Context context) {
        mContext = context;
    }

    LocationPreparedListener mLocationPreparedListener;

    @Override
    public void startLocation(LocationPreparedListener listener) {
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setAllowCache(false);
        // 1000000 ms is about 16.7 minutes, but only the first callback is ever used because the
        // callback unregisters itself.
        request.setInterval(1000000L);
        request.setRequestLevel(1);
        // The manager and its key are set up once and reused on every later start.
        if (mTencentLocationManager == null) {
            mTencentLocationManager = TencentLocationManager.getInstance(mContext);
            mTencentLocationManager.setKey("YOUR_TENCENT_LOCATION_KEY");
        }
        // The listener must be stored before registering, since both the failure branches and the
        // callback call it.
        mLocationPreparedListener = listener;
        if (TencentLocationManagerOptions.isLoadLibraryEnabled()) {
            int result = mTencentLocationManager.requestLocationUpdates(request, mTencentLocationListener);
            LogUtils.logd(TAG, "startLocation = " + result);
            // A nonzero result is treated as failure, so the listener is told immediately instead
            // of waiting for a callback.
            if (result != 0) {
                mLocationPreparedListener.onLocationPrepared(null);
            }
        } else {
            LogUtils.logd(TAG, "startLocation  load lib error");
            mLocationPreparedListener.onLocationPrepared(null);
        }
    }

    @Override
    public void stopLocation() {
        if (mTencentLocationManager != null) {
            mTencentLocationManager.removeUpdates(mTencentLocationListener);
        }
        // Clearing the listener releases the caller's reference until the next startLocation.
        mLocationPreparedListener = null;
    }

}
