/*
 * Collects the device's cell, coordinate and address information for one minute per start, through
 * one shared instance. startLocating runs LocationTask on a private HandlerThread; given coarse
 * location permission, it starts CellStateMonitor and LocationFacade with two callbacks, and those
 * callbacks write the volatile fields that the getters read. A QuitTask posted sixty seconds later
 * stops both sources, resets the flags and quits the thread.
 */
package com.zaltavia.statistics.core.location;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.zaltavia.statistics.task.BaseTask;
import com.zaltavia.statistics.core.location.geo.LocationFacade;
import com.zaltavia.statistics.core.location.cell.CellStateMonitor;
import com.zaltavia.statistics.wifi.WifiAddressHelper;
import com.zaltavia.statistics.util.PermissionUtils;
import com.zaltavia.statistics.util.SdkLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationCollector {
    private static final String TAG = LocationCollector.class.getSimpleName();
    private HandlerThread thread = null;

    /**
     * Volatile so that the unsynchronized null check in getInstance sees a fully built instance;
     * creation itself is synchronized in ensureInstance.
     */
    private static volatile LocationCollector collector = null;
    private AtomicBoolean startFlag;
    private AtomicBoolean stopFlag;
    private LocationTask locationTask;
    private Context context;
    private LocationInfoCallback cellCallback;
    private LocationInfoCallback locationCallback;
    /**
     * These start as empty strings and are replaced from whichever thread delivers the callbacks,
     * hence volatile.
     */
    volatile String locationInfo;
    volatile String address;
    volatile String coordinates;
    LocationFacade locator;
    private CellStateMonitor cellMonitor;

    private Handler handler;


    private LocationCollector(Context context) {
        this.startFlag = new AtomicBoolean(false);
        this.stopFlag = new AtomicBoolean(false);
        locationTask = new LocationTask();

        this.locationInfo = "";
        this.address = "";
        this.coordinates = "";

        this.locationCallback = new LocationAddressCallback(this);
        this.cellCallback = new CellInfoCallback(this);

        this.context = context;
        locator = new LocationFacade(this.context);
        cellMonitor = new CellStateMonitor(this.context);
    }

    private synchronized static void ensureInstance(Context context) {
        if (collector == null) {
            collector = new LocationCollector(context);
        }
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public static LocationCollector getInstance(Context context) {
        if (collector == null) {
            ensureInstance(context);
        }
        return collector;
    }

    /**
     * Synchronized so that two concurrent starts cannot both see startFlag false and create two
     * threads.
     */
    public synchronized void startLocating() {
        if (stopFlag.get()) {
            SdkLogger.logDebug(TAG, "is stop locing");
            return;
        }
        // The thread and handler are created by the first call, and again by the first call after a
        // QuitTask; later calls reuse them and only reschedule the tasks.
        if (!startFlag.get()) {
            thread = new HandlerThread("zaltavia_tmp");
            thread.start();
            handler = new Handler(thread.getLooper());
            startFlag.set(true);
        }

        scheduleTasks();
    }

    /**
     * Each call adds another QuitTask, so the first one posted still fires sixty seconds after it
     * was posted.
     */
    private void scheduleTasks() {
        handler.removeCallbacks(null);
        handler.post(locationTask);
        // 一分钟后停止定位并退出线程
        handler.postDelayed(new QuitTask(thread), 60 * 1000);
    }

    private class LocationTask extends BaseTask {
        @Override
        protected void doWork() {
            // Without coarse location permission neither source is started, so the fields keep
            // their previous values and the QuitTask still runs.
            if (!PermissionUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")){
                SdkLogger.logDebugForced("没有权限：android.permission.ACCESS_COARSE_LOCATION，忽略获取基站和经纬度信息");
                return;
            }

            cellMonitor.startMonitoring(context, cellCallback);
            locator.start(context, locationCallback);
        }

        @Override
        protected void release() {
        }
    }

    private class QuitTask extends BaseTask {

        private HandlerThread thread;

        public QuitTask(HandlerThread thread) {
            this.thread = thread;
        }

        @Override
        protected void doWork() {
            SdkLogger.logDebug(TAG, "quit");
            stopLocating();

            // HandlerThread.quit drops the messages still queued, including QuitTasks posted by
            // later startLocating calls.
            thread.quit();
        }

        @Override
        protected void release() {
        }
    }

    /**
     * Called from QuitTask on the handler thread; it leaves the stored locationInfo, address and
     * coordinates in place for the getters.
     */
    private void stopLocating() {
        locator.stop();
        cellMonitor.stopMonitoring();
        stopFlag.set(false);
        startFlag.set(false);
    }

    public String getAddress() {
        return address;
    }

    /**
     * Static and independent of the singleton; it only delegates to WifiAddressHelper.getWifiMac.
     */
    public static String getStationInfo(Context context) {
        return WifiAddressHelper.getWifiMac(context);
    }
}
