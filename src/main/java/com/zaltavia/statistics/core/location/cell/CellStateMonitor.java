/*
 * Reads one cell-tower description for a single caller-supplied callback. startMonitoring
 * registers two PhoneStateListeners, one for the cell-info list on API 17 and later and one for
 * the legacy cell location, each guarded by an AtomicBoolean so that it is registered once. The
 * first listener to produce a result turns it into a GsmCell, CdmaCell or LteCell string through
 * the operator lookup. onCellChanged then unregisters both listeners and hands the string to the
 * callback, and stopMonitoring unregisters and drops the callback.
 */
package com.zaltavia.statistics.core.location.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.zaltavia.statistics.core.location.LocationInfoCallback;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.PermissionUtils;
import com.zaltavia.statistics.util.SdkLogger;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CellStateMonitor {
    private static final String TAG = CellStateMonitor.class.getSimpleName();

    private Context context;
    // 是否可用
    private boolean enabled = true;
    // 是否注册成功
    private AtomicBoolean cellListenerRegistered;
    /**
     * Each flag mirrors whether its listener is registered; register and unregister flip it with
     * compareAndSet, so repeated calls do nothing.
     */
    private AtomicBoolean locationListenerRegistered;
    private CellStateMonitor.CellInfoListener cellInfoListener;
    /**
     * Set by startMonitoring and cleared by stopMonitoring; onCellChanged forwards only while it
     * is non-null.
     */
    private LocationInfoCallback callback = null;
    private CellLocationListener locationListener;

    public CellStateMonitor(Context context) {
        this.cellListenerRegistered = new AtomicBoolean(false);
        this.locationListenerRegistered = new AtomicBoolean(false);
        this.cellInfoListener = new CellInfoListener();
        this.locationListener = new CellLocationListener();
        this.context = context;
    }


    /**
     * Cell-info listener; it unregisters after the first event it reports, or on an error.
     */
    private class CellInfoListener extends PhoneStateListener {
        private CellInfoListener() {
        }

        @Override
        @SuppressLint({"NewApi", "Override"})
        public void onCellInfoChanged(List<CellInfo> cellInfos) {
            try {
                // A SIM that is not ready is reported at once as an empty string, which ends
                // monitoring.
                if (CellStateMonitor.this.isSimNotReady()) {
                    onCellChanged("");
                } else {
                    // 是否可用
                    if (CellStateMonitor.this.enabled) {
                        // 获取基站信息
                        if (cellInfos == null || cellInfos.size() == 0) {
                            // A null or empty list is skipped while enabled holds, leaving both
                            // listeners registered for the next event; once enabled is false the
                            // same list yields an empty report.
                            return;
                        }
                    }

                    // Conversion failures come back from cellInfosToString as an empty string and
                    // are reported like any other result.
                    onCellChanged(cellInfosToString(cellInfos));
                }
            } catch (Exception e) {
                SdkLogger.logErrorTrace(e);
                // A report unregisters in onCellChanged; a dropped result keeps listening.
                unregister();
            }

        }
    }

    /**
     * Legacy cell-location listener; also unregisters after a report or an error.
     */
    private class CellLocationListener extends PhoneStateListener {
        @SuppressLint("NewApi")
        @Override
        public void onCellLocationChanged(CellLocation location) {
            try {
                if (CellStateMonitor.this.isSimNotReady()) {
                    onCellChanged("");
                    return;
                }

                // A null location does not end monitoring; it only clears enabled, which is never
                // set back, so afterwards the cell-info listener reports even an empty list.
                if (location == null) {
                    CellStateMonitor.this.enabled = false;
                    return;
                }

                onCellChanged(cellLocationToString(location));
            } catch (Exception e) {
                SdkLogger.logErrorTrace(e);
                unregister();
            }

        }

    }

    // 基站信息
    private String cellLocationToString(CellLocation location) {
        // Returns the GSM or CDMA description of a legacy location, or an empty string when the
        // location is null, the operator is unknown, the type is neither or anything throws.
        try {
            if (location == null) {
                return "";
            } else {
                TelephonyManager telephonyManager = CommonUtils.getTelephonyManager(this.context);
                String operator = getOperator(telephonyManager);
                if (TextUtils.isEmpty(operator)) {
                    SdkLogger.logDebug(TAG, SdkLogger.buildCallerLabel("getBaseStationInfoToUpload") + "operator is null ");
                    return "";
                } else {
                    CellInfoBase cellInfo = this.toCellInfo(location, operator);
                    // 返回基站信息
                    return (cellInfo == null) ? "" : cellInfo.toString();
                }
            }
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
            return "";
        }
    }

    private String cellInfosToString(List<CellInfo> cellInfos) {
        // Same contract as cellLocationToString, but for the cell-info list; an empty or null list
        // returns an empty string before any operator lookup.
        try {
            if (cellInfos != null && cellInfos.size() != 0) {
                TelephonyManager telephonyManager = CommonUtils.getTelephonyManager(this.context);
                String operator = getOperator(telephonyManager);
                if (TextUtils.isEmpty(operator)) {
                    SdkLogger.logDebug(TAG, SdkLogger.buildCallerLabel("getBaseStationInfoToUpload") + "operator is null ");
                    return "";
                } else {
                    CellInfoBase cellInfo = this.findCellInfo(cellInfos, operator);
                    // 返回基站信息
                    return (cellInfo == null) ? "" : cellInfo.toString();
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
            return "";
        }
    }

    // 获取基站
    @SuppressLint("NewApi")
    private CellInfoBase findCellInfo(List<CellInfo> cellInfos, String operator) {
        // Skips null entries and converts only the first non-null one; if that entry is of another
        // type, such as WCDMA, the result is null without trying later entries. An all-null list
        // is logged and gives null.
        CellInfoBase cellInfo = null;
        Iterator iterator = cellInfos.iterator();

        CellInfo info;
        do {
            if (!iterator.hasNext()) {
                SdkLogger.logDebug(TAG, SdkLogger.buildCallerLabel("getBaseStationInfo") + "all cellinfo is null ");
                return cellInfo;
            }

            info = (CellInfo) iterator.next();
        } while (info == null);

        cellInfo = fromCellInfo(info, operator);
        return cellInfo;
    }


    // 基站类
    private CellInfoBase toCellInfo(CellLocation location, String operator) {
        // The two instanceof checks are exclusive, so at most one assignment happens; any other
        // location type gives null.
        CellInfoBase cellInfo = null;
        // 获取GSM信息
        if (location instanceof GsmCellLocation) {
            cellInfo = this.gsmCellInfo((GsmCellLocation) location, operator);
        }
        // 获取CDMA信息
        if (location instanceof CdmaCellLocation) {
            cellInfo = this.cdmaCellInfo((CdmaCellLocation) location, operator);
        }
        return cellInfo;
    }

    private GsmCell gsmCellInfo(GsmCellLocation gsmCellLocation, String operator) {
        GsmCell gsmCell = null;

        try {
            gsmCell = new GsmCell();
            // Splits the operator: for 12345 the country code is 123 and the network code 45; an
            // operator shorter than three characters throws, and this method then returns null.
            String mcc = getMcc(operator);
            // 获取设备运营商网络
            String mnc = getMnc(operator);
            int lac = gsmCellLocation.getLac();
            int cid = gsmCellLocation.getCid();

            // When both IDs are -1 they are read again from TelephonyManager.getCellLocation; if
            // that result is not a GsmCellLocation the cast fails and the catch returns null.
            if (lac == -1 && cid == -1) {
                TelephonyManager telephonyManager = CommonUtils.getTelephonyManager(this.context);
                // 用户手机位置信息
                GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
                lac = location.getLac();
                cid = location.getCid();
            }

            // 设置获取位置信息
            gsmCell.setMcc(mcc);
            gsmCell.setMnc(mnc);
            gsmCell.setLac(String.valueOf(lac));
            gsmCell.setCid(String.valueOf(cid));
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
            gsmCell = null;
        }

        return gsmCell;
    }

    private CdmaCell cdmaCellInfo(CdmaCellLocation cdmaCellLocation, String operator) {
        CdmaCell cdmaCell = null;

        try {
            cdmaCell = new CdmaCell();
            String mcc = getMcc(operator);
            // 网络标识
            int nid = cdmaCellLocation.getNetworkId();
            // 基站标识
            int bsid = cdmaCellLocation.getBaseStationId();
            // 基站系统标识
            int sid = cdmaCellLocation.getSystemId();
            // Same refresh as the GSM path, taken only when all three IDs are -1.
            if (nid == -1 && bsid == -1 && sid == -1) {
                TelephonyManager telephonyManager = CommonUtils.getTelephonyManager(context);
                CdmaCellLocation location = (CdmaCellLocation) telephonyManager.getCellLocation();
                nid = location.getNetworkId();
                bsid = location.getBaseStationId();
                sid = location.getSystemId();
            }

            cdmaCell.setMcc(mcc);
            // The String setters only skip null, so each int is stored as its decimal text,
            // including -1.
            cdmaCell.setSystemId(String.valueOf(sid));
            cdmaCell.setNetworkId(String.valueOf(nid));
            cdmaCell.setBaseStationId(String.valueOf(bsid));
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
            cdmaCell = null;
        }

        return cdmaCell;
    }

    @SuppressLint("NewApi")
    private static CellInfoBase fromCellInfo(CellInfo info, String operator) {
        // Builds the record straight from the platform identity; only the CDMA branch needs the
        // operator, since CellIdentityCdma has no country code. Any other CellInfo type gives
        // null.
        if (info instanceof CellInfoGsm) {
            return new GsmCell(((CellInfoGsm) info).getCellIdentity());
        } else if (info instanceof CellInfoCdma) {
            return new CdmaCell(((CellInfoCdma) info).getCellIdentity(), getMcc(operator));
        } else {
            return info instanceof CellInfoLte ? new LteCell(((CellInfoLte) info).getCellIdentity()) : null;
        }
    }

    /**
     * Everything after the first three characters; for a three-character operator this is empty.
     */
    public static String getMnc(String operator) {
        return operator.substring(3);
    }

    /**
     * The first three characters of the operator; throws StringIndexOutOfBoundsException when it
     * is shorter.
     */
    public static String getMcc(String operator) {
        return operator.substring(0, 3);
    }

    /**
     * When both codes exist and READ_PHONE_STATE is granted, the code that prefixes the subscriber
     * ID wins, with the SIM code checked first; for SIM 12345, network 12399 and a subscriber ID
     * starting 12399, the network code is returned. Otherwise the SIM code is used, or the network
     * code if the SIM code is empty, or else an empty string.
     */
    private String getOperator(TelephonyManager telephonyManager) {
        String simOperator = CommonUtils.getSimOperator();
        String networkOperator = CommonUtils.getNetworkOperator();
        if (CommonUtils.isNotEmpty(simOperator) && CommonUtils.isNotEmpty(networkOperator)) {
            try {
                // 获取SIM卡信息
                if (PermissionUtils.hasPermission(this.context, "android.permission.READ_PHONE_STATE")) {
                    // A null subscriber ID throws here; the catch logs it, and the fallback below
                    // decides.
                    String subscriberId = telephonyManager.getSubscriberId();
                    if (subscriberId.startsWith(simOperator)) {
                        return simOperator;
                    }
                    if (subscriberId.startsWith(networkOperator)) {
                        return networkOperator;
                    }
                }
            } catch (Exception e) {
                SdkLogger.logErrorTrace(e);
            }
        }
        if (!CommonUtils.isNotEmpty(simOperator)) {
            if (CommonUtils.isNotEmpty(networkOperator)) {
                simOperator = networkOperator;
            } else {
                simOperator = "";
            }
        }
        return simOperator;
    }

    // SIM 卡未就绪时返回 true
    private boolean isSimNotReady() {
        TelephonyManager telephonyManager = CommonUtils.getTelephonyManager(this.context);
        // Any state other than SIM_STATE_READY, including unknown or absent, counts as not ready.
        return telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY;
    }

    @SuppressLint("InlinedApi")
    private void register() {
        try {
            TelephonyManager telephonyManager = CommonUtils.getTelephonyManager(this.context);
            // LISTEN_CELL_INFO exists only from API 17, so older devices rely on the cell-location
            // listener alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (this.cellListenerRegistered.compareAndSet(false, true)) {
                    // 注册基站信息的监听
                    telephonyManager.listen(this.cellInfoListener, PhoneStateListener.LISTEN_CELL_INFO);
                }
            }

            if (this.locationListenerRegistered.compareAndSet(false, true)) {
                telephonyManager.listen(this.locationListener, PhoneStateListener.LISTEN_CELL_LOCATION);
            }
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
        }

    }

    /**
     * The flags go back to false first, so the unregister in catch and in onCellChanged do not
     * act twice.
     */
    private void unregister() {
        try {
            TelephonyManager telephonyManager = CommonUtils.getTelephonyManager(this.context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (this.cellListenerRegistered.compareAndSet(true, false)) {
                    telephonyManager.listen(this.cellInfoListener, PhoneStateListener.LISTEN_NONE);
                }
            }

            if (this.locationListenerRegistered.compareAndSet(true, false)) {
                telephonyManager.listen(this.locationListener, PhoneStateListener.LISTEN_NONE);
            }

        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
        }
    }

    protected void onCellChanged(String result) {
        SdkLogger.logDebug(TAG, "on new cell " + result);
       // Only the text of an LteCell with all five fields empty matches this; an empty string, as
       // sent for an unready SIM, still ends monitoring and reaches the callback.
       if (!"____".equals(result)) {
           // Both listeners are removed on the first delivered result, whichever listener produced
           // it.
           unregister();
           if (callback != null) {
               callback.onLocationInfo(result);
           }
       }
    }

    /**
     * Stores the callback before registering, so an immediate event reaches it.
     */
    public void startMonitoring(Context context, LocationInfoCallback callback) {
        this.callback = callback;
        register();
    }

    public void stopMonitoring() {
        unregister();
        // Clearing the callback makes any later call to onCellChanged deliver nothing.
        this.callback = null;
    }
}
