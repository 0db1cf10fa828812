package com.obtatec.zaltavia.statistics.ota.business.location.basestation;

import android.telephony.CellIdentityLte;

import com.zaltavia.statistics.core.location.cell.LteCell;

/**
 * LTE cell ids, through the statistics SDK's LteCell; toString gives "mcc_mnc_ci_pci_tac", and
 * "____" when nothing is known.
 */
public class LteBaseStationInfo extends BaseStationInfo {
    private final LteCell mCell;

    public LteBaseStationInfo(CellIdentityLte lte) {
        mCell = new LteCell(lte);
        setMcc(mCell.getMcc());
    }

    @Override
    public String toString() {
        return mCell.toString();
    }
}
