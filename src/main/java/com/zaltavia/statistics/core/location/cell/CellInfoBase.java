package com.zaltavia.statistics.core.location.cell;

/**
 * Base for one cell's identity; every field is a string that stays empty when the value is
 * unavailable.
 */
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
        // 2147483647 is Integer.MAX_VALUE, the value Android reports for an unavailable field.
        if (value != 2147483647) {
            this.mcc = String.valueOf(value);
        }
    }

    public String getMcc() {
        return this.mcc;
    }

    public abstract String toString();
}
