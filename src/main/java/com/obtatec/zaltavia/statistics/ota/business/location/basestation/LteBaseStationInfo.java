package com.obtatec.zaltavia.statistics.ota.business.location.basestation;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityLte;

/**
 * LTE cell ids; toString gives "mcc_mnc_ci_pci_tac", and "____" when nothing is known.
 */
public class LteBaseStationInfo extends BaseStationInfo {
    private String mMnc = "";
    private String mCi = "";
    private String mPci = "";
    private String mTac = "";

    @SuppressLint("NewApi")
    public LteBaseStationInfo(CellIdentityLte lte) {
        setMcc(lte.getMcc());
        mMnc = toText(lte.getMnc());
        mCi = toText(lte.getCi());
        mPci = toText(lte.getPci());
        mTac = toText(lte.getTac());
    }

    private static String toText(int value) {
        return value == Integer.MAX_VALUE ? "" : String.valueOf(value);
    }

    @Override
    public String toString() {
        return getMcc() + "_" + mMnc + "_" + mCi + "_" + mPci + "_" + mTac;
    }
}
