/*
 * Holds a process-wide context, a background HandlerThread, and a snapshot of the current network
 * type name and Wi-Fi hotspot MAC guarded by a read-write lock. updateNetAndWifiHotInfo posts a
 * job that takes the write lock and refreshes both values. When the network name changes and
 * tryUpload is true, that job also calls tryUpload. getNetAndWifiHotInfo copies the snapshot under
 * the read lock. tryUpload uses the static sServiceRunning flag, which UploadService clears after
 * each pass, so only one start request is pending at a time. It also refuses a start within ten
 * minutes of the stored last upload time on the same day.
 */
package com.obtatec.zaltavia.statistics.ota;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.obtatec.zaltavia.statistics.ota.business.PreferenceOperator;
import com.obtatec.zaltavia.statistics.ota.business.location.LocationManager;
import com.obtatec.zaltavia.statistics.ota.job.Job;
import com.obtatec.zaltavia.statistics.ota.projecttype.ProjectConfigSingleton;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.NetworkUtils;
import com.obtatec.zaltavia.statistics.ota.util.Utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ZaltaViaApplication extends Application {

    public static final String TAG = "ZaltaViaApplication";
    /**
     * Set in onCreate, so it is still null during attachBaseContext, which runs first.
     */
    private static Context mContext;

    private HandlerThread mHandlerThread = new HandlerThread("zaltavia_update_info");
    private Handler mZaltaViaHandler;

    public static AtomicBoolean sServiceRunning = new AtomicBoolean(false);
    /**
     * 600000 ms, which is ten minutes.
     */
    private static final int TIME_INTERVAL_BETWEEN_TWO_START = 10 * 60 * 1000;


    /**
     * The refresh job on the handler thread holds the write lock. getNetAndWifiHotInfo takes the
     * read lock to copy both fields.
     */
    ReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
    private NetAndWifiHotInfo mNetAndWifiHotInfo = new NetAndWifiHotInfo();

    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LogUtils.logd(TAG, "enter method attachBaseContext");
        ProjectConfigSingleton.getInstance();
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive. The handler must also exist before updateNetAndWifiHotInfo posts to it on the
        // next line.
        mHandlerThread.start();
        mZaltaViaHandler = new Handler(mHandlerThread.getLooper());
        // This first refresh only records the current values, so passing false keeps it from
        // starting an upload at launch.
        updateNetAndWifiHotInfo(/*try upload */false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        LogUtils.logd(TAG, "enter method onCreate");
    }


    public void updateNetAndWifiHotInfo(final boolean tryUpload) {
        mZaltaViaHandler.post(new Job(){
            @Override
            protected void runTask() {
                try {
                    mReadWriteLock.writeLock().lockInterruptibly();
                    updateNetInfo(ZaltaViaApplication.this, tryUpload);
                    updateWifiHotInfo(ZaltaViaApplication.this);
                } catch (Exception e) {
                    LogUtils.logeForce(e);
                } finally {
                    mReadWriteLock.writeLock().unlock();
                }
            }
        });
    }

    public synchronized void setLocationEnabled(boolean gpsEnable) {
        if (true == gpsEnable) {
            LocationManager.getInstance(this).startLocation();
        } else {
            LocationManager.getInstance(this).stopLocation();
        }
    }

    public String getGpsInfo() {
        return LocationManager.getInstance(this).getGpsInfo();
    }

    public String getAddress() {
        return LocationManager.getInstance(this).getAddress();
    }

    public String getBaseStationInfo() {
        return LocationManager.getInstance(this).getBaseStation();
    }

    private void updateWifiHotInfo(final Context context) {
        String wifiHotSpotInfo = LocationManager.getWifiHotSpotMac(context);
        updateWifiHotInfo(wifiHotSpotInfo);
    }


    private void updateWifiHotInfo(String wifiHotInfo) {
        // A null MAC keeps the previous value, and an equal MAC is not rewritten, so only a change
        // is logged.
        if (wifiHotInfo != null && ! wifiHotInfo.equals(mNetAndWifiHotInfo.mWifiHotMac)) {
            LogUtils.logd(TAG, LogUtils.getMethodName() + "new hot spot info is  " + wifiHotInfo);
            mNetAndWifiHotInfo.mWifiHotMac = wifiHotInfo;
        }
    }

    public NetAndWifiHotInfo getNetAndWifiHotInfo() {
        boolean locked = false;
        try {
            // Waits at most 3 seconds. On a timeout or an error it returns a new, empty object
            // instead of the shared one. Otherwise it returns a copy taken under the lock, which
            // later writers do not change.
            locked = mReadWriteLock.readLock().tryLock(3, TimeUnit.SECONDS);
            if (! locked) {
                LogUtils.logd(TAG, "getNetAndWifiHotInfo time out or is updating");
                return  new NetAndWifiHotInfo();
            }
            NetAndWifiHotInfo info = new NetAndWifiHotInfo();
            info.mNetInfo = mNetAndWifiHotInfo.mNetInfo;
            info.mWifiHotMac = mNetAndWifiHotInfo.mWifiHotMac;
            return info;
        } catch (Exception e) {
            LogUtils.logeForce(e);
        } finally{
            if (locked) {
                mReadWriteLock.readLock().unlock();
            }
        }
        return  new NetAndWifiHotInfo();
    }

    private void updateNetInfo(final Context context, final boolean tryUpload) {
        String netInfo = NetworkUtils.getCurrentNetworkTypeName(context);
        updateNetInfo(netInfo, tryUpload);
    }

    private void updateNetInfo(final String netInfo, final boolean tryUpload) {
        // An empty name, or one equal to the stored name, is ignored, so an upload is attempted
        // only when the network type name changes and tryUpload is true. A name of "**" is stored
        // but never starts an upload.
        if (!TextUtils.isEmpty(netInfo) && ! netInfo.equals(mNetAndWifiHotInfo.mNetInfo)) {
            LogUtils.logd(TAG, LogUtils.getMethodName() + "new net info is  " + netInfo);
            mNetAndWifiHotInfo.mNetInfo = netInfo;
            if (! netInfo.equals("**")) {
                if (tryUpload) {
                    tryUpload(this);
                }
            }
        }
    }

    public static void tryUpload(final Context context) {
        // Only the caller that flips the flag from false to true goes on, and the others return
        // while a pass is pending. When the start is refused as too frequent, the flag is reset
        // here. No UploadService will run to clear it, so otherwise every later call would be
        // skipped.
        if (sServiceRunning.compareAndSet(false, true)) {
            if(ifStartingTooFrequently(context)) {
                sServiceRunning.set(false);
                LogUtils.logd(TAG, "tryUpload start too frequently");
                return;
            }
            Intent intent = new Intent(context, UploadService.class);
            context.startService(intent);
        }
    }

	private static boolean ifStartingTooFrequently(final Context context) {
		long now = System.currentTimeMillis();
		PreferenceOperator operator = PreferenceOperator.getInstance(context);
		long lastStartTime = operator.getLastUploadTime();
		long timeInterval = now - lastStartTime;
		// Example: with a last upload time of 10:00 today and a current time of 10:05, the gap is
		// 300000 ms. That is under 600000, so the start is refused. At 10:11 the gap is 660000 and
		// the start is allowed. A start is also allowed whenever Utils.isDateToday rejects
		// lastStartTime.
		if(timeInterval < TIME_INTERVAL_BETWEEN_TWO_START && Utils.isDateToday(lastStartTime)) {
			return true;
		} else {
			return false;
		}
	}

}
