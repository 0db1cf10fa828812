/*
 * Holds a GSM cell as country code, mnc, lac and cid strings, which toString joins as
 * mcc_mnc_lac_cid. The no-argument constructor serves the legacy location path, which fills fields
 * through the String setters. The CellIdentityGsm constructor uses the int setters, which leave a
 * field empty when Android reports Integer.MAX_VALUE.
 */
package com.zaltavia.statistics.core.location.cell;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityGsm;

public class GsmCell extends CellInfoBase {
    private String mnc;
    private String lac;
    private String cid;

    public GsmCell() {
        this.mnc = "";
        this.lac = "";
        this.cid = "";
    }

    @SuppressLint("NewApi")
    public GsmCell(CellIdentityGsm gsmCid) {
        this.mnc = "";
        this.lac = "";
        this.cid = "";
        this.setCidValue(gsmCid.getCid());
        this.setMccValue(gsmCid.getMcc());
        this.setMncValue(gsmCid.getMnc());
        this.setLacValue(gsmCid.getLac());
    }

    public void setMnc(String mnc) {
        if (mnc != null) {
            this.mnc = mnc;
        }

    }

    public void setMncValue(int mnc) {
        if (mnc != Integer.MAX_VALUE) {
            this.mnc = String.valueOf(mnc);
        }

    }

    public void setLac(String lac) {
        if (lac != null) {
            this.lac = lac;
        }

    }

    public void setLacValue(int lac) {
        if (lac != Integer.MAX_VALUE) {
            this.lac = String.valueOf(lac);
        }

    }

    public void setCid(String cid) {
        if (cid != null) {
            this.cid = cid;
        }

    }

    public void setCidValue(int cid) {
        if (cid != Integer.MAX_VALUE) {
            this.cid = String.valueOf(cid);
        }

    }

    public String toString() {
        // Country 123, mnc 45, lac 6 and cid 7 print 123_45_6_7; with all fields empty this prints
        // three underscores.
        return this.getMcc() + "_" + this.mnc + "_" + this.lac + "_" + this.cid;
    }
}
