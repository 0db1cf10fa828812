/*
 * Base for the GSM, CDMA and LTE cell records; it keeps the country code, empty by default, which
 * subclasses put first in their underscore-joined toString.
 */
package com.zaltavia.statistics.core.location.cell;

public abstract class CellInfoBase {
    private String mcc = "";

    public CellInfoBase() {
    }

    public void setMcc(String mcc) {
        if (mcc != null) {
            this.mcc = mcc;
        }
    }

    public void setMccValue(int value) {
        // Integer.MAX_VALUE is the value Android reports for an unavailable field.
        if (value != Integer.MAX_VALUE) {
            this.mcc = String.valueOf(value);
        }
    }

    public String getMcc() {
        return this.mcc;
    }

    public abstract String toString();
}
