/*
 * Holds an LTE cell from CellIdentityLte as five strings, the inherited country code followed by
 * mnc, cellId, pci and tac, each left empty when Android reports Integer.MAX_VALUE.
 */
package com.zaltavia.statistics.core.location.cell;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityLte;

public class LteCell extends CellInfoBase {
    private String mnc = "";
    private String cellId = "";
    private String pci = "";
    private String tac = "";

    @SuppressLint("NewApi")
    public LteCell(CellIdentityLte id) {
        this.setMccValue(id.getMcc());
        // Unlike the other records, the int setter here is named setMnc, and there is no String
        // setter.
        this.setMnc(id.getMnc());
        this.setCellId(id.getCi());
        this.setPci(id.getPci());
        this.setTac(id.getTac());
    }

    public void setMnc(int value) {
        if (value != Integer.MAX_VALUE) {
            this.mnc = String.valueOf(value);
        }
    }

    public void setCellId(int value) {
        if (value != Integer.MAX_VALUE) {
            this.cellId = String.valueOf(value);
        }
    }

    public void setPci(int value) {
        if (value != Integer.MAX_VALUE) {
            this.pci = String.valueOf(value);
        }
    }

    public void setTac(int value) {
        if (value != Integer.MAX_VALUE) {
            this.tac = String.valueOf(value);
        }
    }

    public String toString() {
        // With all five fields empty this prints ____, the one result
        // CellStateMonitor.onCellChanged ignores; otherwise it prints, for example, 123_45_6_7_8.
        return this.getMcc() + "_" + this.mnc + "_" + this.cellId + "_" + this.pci + "_" + this.tac;
    }
}
