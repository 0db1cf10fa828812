/*
 * Holds a GSM cell's MCC, MNC, location area code and cell id as strings, and renders them as
 * MCC_MNC_LAC_CID. Each field starts empty. The String setters ignore null, and the int setters
 * ignore Integer.MAX_VALUE, the value CellIdentityGsm reports as unknown, so a missing part leaves
 * an empty slot.
 */
package com.obtatec.zaltavia.statistics.ota.business.location.basestation;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityGsm;

public class GsmBaseStationInfo extends BaseStationInfo{
    
    private String mMnc = "";
    private String mLac = "";
    private String mCid = "";
    
    public GsmBaseStationInfo(){
    }
    
    @SuppressLint("NewApi")
	public GsmBaseStationInfo(CellIdentityGsm gsm){
        this.setCid(gsm.getCid());
        this.setMcc(gsm.getMcc());
        this.setMnc(gsm.getMnc());
        this.setLac(gsm.getLac());
    }

    public void setMnc(String mnc) {
        if(mnc != null){
            mMnc = mnc;
        }
    }
    
    public void setMnc(int mnc){
        if(mnc != Integer.MAX_VALUE){
            mMnc = String.valueOf(mnc);
        }
    }
    
    public String getMnc(){
        return mMnc;
    }

    public void setLac(String lac) {
        if(lac != null){
            mLac = lac;
        }
    }
    
    public void setLac(int lac){
        if(lac != Integer.MAX_VALUE){
            mLac = String.valueOf(lac);
        }
    }
    
    public String getLac(){
        return mLac;
    }

    public void setCid(String cid) {
        if(cid != null){
            mCid = cid;
        }
    }
    
    public void setCid(int cid){
        if(cid != Integer.MAX_VALUE){
            mCid = String.valueOf(cid);
        }
    }
    
    public String getCid(){
        return mCid;
    }
    
	@Override
    public String toString() {
	    StringBuilder buf = new StringBuilder();
	    buf.append(getMcc()).append("_")
	       .append(mMnc).append("_")
	       .append(mLac).append("_")
	       .append(mCid);
	    return buf.toString();
    }
}
