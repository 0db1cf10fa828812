/*
 * Obtains the serving cell's identity and hands it to a listener as one underscore-joined string.
 * startLocation registers two telephony callbacks: one for cell info lists on API 17 and later,
 * and one for cell location. When either callback yields a result, it calls setLocationInfo, which
 * unregisters both callbacks and passes the string on. Each path resolves the operator code
 * through Utils, splits it into MCC and MNC, builds a GSM, CDMA or LTE info object and uses its
 * toString. The atomic flags make register and unregister idempotent, and mUseCellLocation, shared
 * by both callbacks, decides whether an empty cell info list gets reported.
 */
package com.obtatec.zaltavia.statistics.ota.business.location.basestation;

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

import com.obtatec.zaltavia.statistics.ota.business.location.LocationInterface;
import com.obtatec.zaltavia.statistics.ota.business.location.LocationPreparedListener;
import com.obtatec.zaltavia.statistics.ota.util.LogUtils;
import com.obtatec.zaltavia.statistics.ota.util.Utils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseStationLocation implements LocationInterface {

	private static final String TAG = BaseStationLocation.class.getSimpleName();

	/**
	 * Comes from the constructor; startLocation's context argument is not used, so every
	 * TelephonyManager lookup goes through this one.
	 */
	private Context mContext;
	/**
	 * Starts true, so an empty cell info list is ignored while the cell location callback may
	 * still report. A null CellLocation sets it false, and nothing sets it back, so from then on
	 * empty lists are reported as an empty string.
	 */
	private boolean mUseCellLocation = true;
	/**
	 * Each flag goes from false to true on register and back on unregister through compareAndSet,
	 * so repeated start or stop calls never register or unregister a callback twice.
	 */
	private AtomicBoolean mIsListeningCellInfo = new AtomicBoolean(false);
	private AtomicBoolean mIsListeningCellLocation = new AtomicBoolean(false);
	private CellInfoListener mCellInfoListener = new CellInfoListener();
	/**
	 * Set by startLocation and cleared by releaseResource; while it is null, setLocationInfo skips
	 * the callback.
	 */
	private LocationPreparedListener mLocationListener = null;
	private CellLocationListener mCellLocationListener = new CellLocationListener();
	
	public BaseStationLocation(Context context){
		mContext = context;
	}
	
	/**
	 * Returns an empty string when the cell is null, no operator is known, the cell is neither GSM
	 * nor CDMA, or any step throws; otherwise returns the info object's toString.
	 */
	private String getBaseStationInfoToUpload(CellLocation cell) {
		String result = "";
		try {
			if (null == cell) {
				return result;
			}

			TelephonyManager tm = Utils.getTelephonyManager(mContext);
			String oper = getCurrentOperator(tm);
			if (TextUtils.isEmpty(oper)) {
				LogUtils.logd(TAG, LogUtils.getMethodName() + "operator is null ");
				return result;
			}
			BaseStationInfo baseStationInfo = getBaseStationInfo(cell, oper);
			if (null != baseStationInfo) {
				result = baseStationInfo.toString();
			}
		} catch (Exception e) {
			LogUtils.logeForce(e);
		}
		return result;
	}

	/**
	 * Same flow as the CellLocation overload, but for a CellInfo list; a null or empty list yields
	 * an empty string.
	 */
	private String getBaseStationInfoToUpload(List<CellInfo> allCellInfo) {
		String result = "";
		try {
			if (null == allCellInfo || allCellInfo.size() == 0) {
				return result;
			}
			TelephonyManager tm = Utils.getTelephonyManager(mContext);
			String oper = getCurrentOperator(tm);
			if (TextUtils.isEmpty(oper)) {
				LogUtils.logd(TAG, LogUtils.getMethodName() + "operator is null ");
				return result;
			}
			BaseStationInfo baseStationInfo = getBaseStationInfo(allCellInfo, oper);
			if (null != baseStationInfo) {
				result = baseStationInfo.toString();
			}
		} catch (Exception e) {
			LogUtils.logeForce(e);
		}
		return result;
	}

	@SuppressLint("NewApi")
	private BaseStationInfo getBaseStationInfo(List<CellInfo> allCellInfo, String operator) {
		// only the first non-null cell is used
		for (CellInfo cellInfo : allCellInfo) {
			if (null != cellInfo) {
				return getBaseStationInfo(cellInfo, operator);
			}
		}
		LogUtils.logd(TAG, LogUtils.getMethodName() + "all cellinfo is null ");
		return null;
	}

	/**
	 * Only GsmCellLocation and CdmaCellLocation are handled; any other subtype gives null, which
	 * the caller turns into an empty string.
	 */
	private BaseStationInfo getBaseStationInfo(CellLocation cell, String operator) {
		BaseStationInfo result = null;
		if (cell instanceof GsmCellLocation) {
			result = getGsmCellInfo((GsmCellLocation) cell, operator);
		}

		if (cell instanceof CdmaCellLocation) {
			result = getCdmaCellInfo((CdmaCellLocation) cell, operator);
		}
		return result;
	}

	private GsmBaseStationInfo getGsmCellInfo(GsmCellLocation gsm, String operator) {
		GsmBaseStationInfo info = null;
		try {
			String mcc = getMcc(operator);
			String mnc = getMnc(operator);
			int lac = gsm.getLac();
			int cid = gsm.getCid();

			// -1 for both means the update carried no GSM identity, so the current location is
			// read once more. If that read is null or not GSM, the cast or call throws, info stays
			// null and the caller reports an empty string. Example: operator 31026 with LAC 1000
			// and CID 5 gives 310_26_1000_5.
			if (lac == -1 && cid == -1) {
				TelephonyManager tm = Utils.getTelephonyManager(mContext);
				GsmCellLocation gsmCellLocation = (GsmCellLocation) tm.getCellLocation();
				lac = gsmCellLocation.getLac();
				cid = gsmCellLocation.getCid();

			}
			
			info = new GsmBaseStationInfo();
			info.setMcc(mcc);
			info.setMnc(mnc);
			info.setLac(String.valueOf(lac));
			info.setCid(String.valueOf(cid));
		} catch (Exception e) {
			LogUtils.logeForce(e);
		}

		return info;
	}

	private CdmaBaseStationInfo getCdmaCellInfo(CdmaCellLocation cdma, String operator) {
		CdmaBaseStationInfo info = null;
		try {
			// Created before the reads, so the catch has to set it back to null to avoid returning
			// a half-filled object.
			info = new CdmaBaseStationInfo();

			String mcc = getMcc(operator);
			int nid = cdma.getNetworkId();
			int bid = cdma.getBaseStationId();
			int sid = cdma.getSystemId();

			// All three at -1 counts as no CDMA identity and triggers one re-read, as in the GSM
			// path.
			if (nid == -1 && bid == -1 && sid == -1) {
				TelephonyManager tm = Utils.getTelephonyManager(mContext);
				CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) tm.getCellLocation();
				nid = cdmaCellLocation.getNetworkId();
				bid = cdmaCellLocation.getBaseStationId();
				sid = cdmaCellLocation.getSystemId();
			}
			
			info.setMcc(mcc);
			info.setSid(String.valueOf(sid));
			info.setNid(String.valueOf(nid));
			info.setBid(String.valueOf(bid));
		} catch (Exception e) {
			LogUtils.logeForce(e);
			info = null;
		}

		return info;
	}

	/**
	 * Handles GSM, CDMA and LTE entries; any other CellInfo type gives null. Only the CDMA case
	 * needs the operator, because its identity carries no MCC.
	 */
	@SuppressLint("NewApi")
	private static BaseStationInfo getBaseStationInfo(CellInfo cellInfo, String operator) {
		BaseStationInfo info = null;
		if (cellInfo instanceof CellInfoGsm) {
			info = new GsmBaseStationInfo(((CellInfoGsm) cellInfo).getCellIdentity());
		}

		if (cellInfo instanceof CellInfoCdma) {
			info = new CdmaBaseStationInfo(((CellInfoCdma) cellInfo).getCellIdentity(), getMcc(operator));
		}

		if (cellInfo instanceof CellInfoLte) {
			info = new LteBaseStationInfo(((CellInfoLte) cellInfo).getCellIdentity());
		}

		return info;
	}

	/**
	 * The operator is expected as MCC followed by MNC, so 31026 splits into MCC 310 and MNC 26.
	 * With fewer than three characters, substring throws; every call in this class sits inside a
	 * try.
	 */
	public static String getMnc(String operator) {
		return operator.substring(3);
	}

	public static String getMcc(String operator) {
		return operator.substring(0, 3);
	}

	/**
	 * When both operators are set and READ_PHONE_STATE is granted, picks whichever one prefixes
	 * the subscriber id, testing A first. If no prefix matches or the lookup throws, falls back to
	 * A, then B, then an empty string, which makes callers return an empty string.
	 */
	private String getCurrentOperator(TelephonyManager tm) {
		String opA = Utils.getOperatorA();
		String opB = Utils.getOperatorB();
		boolean isAllSet = Utils.isStringNotNull(opA) && Utils.isStringNotNull(opB);
		String currentOpStr = "";
		if (isAllSet) {
			try {
				if (Utils.hasPermission(mContext, "android.permission.READ_PHONE_STATE")) {
					String subscriberId = tm.getSubscriberId();
					if (subscriberId.startsWith(opA)) {
						currentOpStr = opA;
					} else if (subscriberId.startsWith(opB)) {
						currentOpStr = opB;
					}
				}
			} catch (Exception e) {
				LogUtils.logeForce(e);
			}
		}

		if (TextUtils.isEmpty(currentOpStr)) {
			if (Utils.isStringNotNull(opA)) {
				currentOpStr = opA;
			} else if (Utils.isStringNotNull(opB)) {
				currentOpStr = opB;
			}
		}
		return currentOpStr;
	}

	@SuppressLint("InlinedApi")
	private void listenLocationChanged() {
		try {
			TelephonyManager tm = Utils.getTelephonyManager(mContext);

			// Cell info callbacks need API 17 (JELLY_BEAN_MR1); on older releases only the cell
			// location callback is registered.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				boolean r = mIsListeningCellInfo.compareAndSet(false, true);
				if (r) {
					LogUtils.logd(TAG, "listen cell info");
					tm.listen(mCellInfoListener, PhoneStateListener.LISTEN_CELL_INFO);
				}

			}

			boolean result = mIsListeningCellLocation.compareAndSet(false, true);
			if (result) {
				LogUtils.logd(TAG, "listen cell location");
				tm.listen(mCellLocationListener, PhoneStateListener.LISTEN_CELL_LOCATION);
			}

		} catch (Exception e) {
			LogUtils.logeForce(e);
		}

	}

	@SuppressLint("InlinedApi")
	private void unlistenLocationChanged() {
		try {
			TelephonyManager tm = Utils.getTelephonyManager(mContext);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// compareAndSet(true, false) makes a second unregister a no-op, such as
				// setLocationInfo followed by releaseResource.
				boolean r = mIsListeningCellInfo.compareAndSet(true, false);
				if (r) {
					LogUtils.logd(TAG, "unlisten cell info");
					tm.listen(mCellInfoListener, PhoneStateListener.LISTEN_NONE);
				}

			}

			boolean result = mIsListeningCellLocation.compareAndSet(true, false);
			if (result) {
				LogUtils.logd(TAG, "unlisten cell location");
				tm.listen(mCellLocationListener, PhoneStateListener.LISTEN_NONE);
			}

		} catch (Exception e) {
			LogUtils.logeForce(e);
		}
	}

	private class CellInfoListener extends PhoneStateListener {
		
		@SuppressLint({ "NewApi", "Override" })
		@Override
		public void onCellInfoChanged(List<CellInfo> allCellInfo) {
			try {
				// A SIM that is not ready is reported as an empty string, which also stops both
				// callbacks.
				if (isSimNotReady()) {
					setLocationInfo("");
					return;
				}

				// Once mUseCellLocation is false, an empty list goes through and is reported as an
				// empty string.
				if (mUseCellLocation && (allCellInfo == null || allCellInfo.size() == 0)) {
					return;
				}
				String result = getBaseStationInfoToUpload(allCellInfo);
				setLocationInfo(result);
			} catch (Exception e) {
				LogUtils.logeForce(e);
				// A report unregisters both listeners in setLocationInfo; an ignored empty list
				// keeps them, so the cell location listener can still report.
				unlistenLocationChanged();
			}
		};
		
	}

	private class CellLocationListener extends PhoneStateListener {
		
		@SuppressLint("NewApi")
		@Override
		public void onCellLocationChanged(CellLocation location) {
			try {
				if (isSimNotReady()) {
					setLocationInfo("");
					return;
				}
				
				// A null location marks the cell location path as unusable and returns without
				// reporting, leaving the cell info callback to report even an empty list.
				if (location == null) {
					mUseCellLocation = false;
					return;
				}
				String result = getBaseStationInfoToUpload(location);
				setLocationInfo(result);
			} catch (Exception e) {
				LogUtils.logeForce(e);
				// On failure both callbacks are unregistered without a report, so no further
				// update reaches the listener.
				unlistenLocationChanged();
			}
		}
	}

	protected void setLocationInfo(String location) {
		LogUtils.logd(TAG, "on new cell " + location);
		// Only a value equal to this marker string is ignored. Any other value, including an empty
		// string, first unregisters both callbacks and then reaches the listener, so the first
		// report normally ends listening.
		if (!"____".equals(location)) {
			unlistenLocationChanged();
			if (mLocationListener != null) {
				mLocationListener.onLocationPrepared(location);
			}
		}
	}
	
	/**
	 * Any state other than SIM_STATE_READY counts, including absent, locked or unknown.
	 */
	private boolean isSimNotReady(){
		return Utils.getTelephonyManager(mContext).getSimState() != TelephonyManager.SIM_STATE_READY;
	}
	
	@Override
	public void startLocation(Context context, LocationPreparedListener listener) {
		mLocationListener = listener;
		listenLocationChanged();
	}

	@Override
	public void stopLocation() {
		// Same as releaseResource: unregisters and drops the listener, so a later start needs the
		// listener passed again.
		releaseResource();
	}

	@Override
	public void releaseResource() {
		unlistenLocationChanged();
		mLocationListener = null;
	}

	@Override
	public String getLocationInfo() {
		return null;
	}
}
