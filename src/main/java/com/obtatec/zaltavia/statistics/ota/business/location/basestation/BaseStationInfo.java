package com.obtatec.zaltavia.statistics.ota.business.location.basestation;

import com.zaltavia.statistics.core.location.cell.CellInfoBase;

/**
 * One cell's identity (the statistics SDK's cell base); toString gives the upload string.
 */
public abstract class BaseStationInfo extends CellInfoBase {

    /**
     * Integer.MAX_VALUE means unavailable and leaves the MCC as it was.
     */
    public void setMcc(int mcc) {
        setMccValue(mcc);
    }
}
