/*
 * Holds one SIM slot's IMSI and its state code.
 */
package com.zaltavia.statistics.util.imsi;

public class ImsiInfo {
    private String imsi;
    /**
     * Status starts at 1 and imsi at null until a reader sets them.
     */
    private int status = 1;

    public void setStatus(int status) {
        this.status = status;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    @Override
    public String toString() {
        return "ImsiInfo [status=" + status + ", imsi=" + imsi + "]";
    }

}
