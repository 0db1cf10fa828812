/*
 * Holds a CDMA cell's country code and system, network and base station IDs as strings, which
 * toString joins as mcc_system_network_basestation. Fields start empty; the String setters ignore
 * null and the int setters ignore Integer.MAX_VALUE, so an unavailable value leaves the empty
 * default.
 */
package com.zaltavia.statistics.core.location.cell;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityCdma;

public class CdmaCell extends CellInfoBase {
    private String systemId = "";
    private String networkId = "";
    private String baseStationId = "";

    public CdmaCell() {
    }

    @SuppressLint("NewApi")
    public CdmaCell(CellIdentityCdma id, String operator) {
        // CellIdentityCdma carries no country code, so it comes from the operator text the caller
        // passes.
        this.setMcc(operator);
        this.setBaseStationIdValue(id.getBasestationId());
        this.setNetworkIdValue(id.getNetworkId());
        this.setSystemIdValue(id.getSystemId());
    }

    public void setSystemId(String sid) {
        if (sid != null) {
            this.systemId = sid;
        }

    }

    public void setSystemIdValue(int sid) {
        if (sid != Integer.MAX_VALUE) {
            this.systemId = String.valueOf(sid);
        }

    }

    public void setNetworkId(String nid) {
        if (nid != null) {
            this.networkId = nid;
        }

    }

    public void setNetworkIdValue(int nid) {
        if (nid != Integer.MAX_VALUE) {
            this.networkId = String.valueOf(nid);
        }

    }

    public void setBaseStationId(String bsid) {
        if (bsid != null) {
            this.baseStationId = bsid;
        }

    }

    public void setBaseStationIdValue(int bsid) {
        if (bsid != Integer.MAX_VALUE) {
            this.baseStationId = String.valueOf(bsid);
        }

    }

    public String toString() {
        // With country code 123, system 5, network 6 and station 7 this prints 123_5_6_7;
        // unavailable fields leave gaps, as in 123___7.
        return this.getMcc() + "_" + this.systemId+ "_" + this.networkId + "_" + this.baseStationId;
    }
}
