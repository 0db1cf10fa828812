/*
 * Holds a CDMA cell's MCC, system id, network id and base station id as strings, and renders them
 * as MCC_SID_NID_BID. Each field starts empty. The String setters ignore null, and the int setters
 * ignore Integer.MAX_VALUE, which CellIdentityCdma returns for an unknown value, so an unknown id
 * stays empty instead of becoming a number.
 */
package com.obtatec.zaltavia.statistics.ota.business.location.basestation;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityCdma;

public class CdmaBaseStationInfo extends BaseStationInfo{
    
    private String mSid = "";
    private String mNid = "";
    private String mBid = "";
    
    public CdmaBaseStationInfo(){
    }
    
    @SuppressLint("NewApi")
	public CdmaBaseStationInfo(CellIdentityCdma id,String mcc){
        this.setMcc(mcc);
        this.setBid(id.getBasestationId());
        this.setNid(id.getNetworkId());
        this.setSid(id.getSystemId());
    }

    public void setSid(String sid) {
        if(sid!= null){
            mSid = sid;
        }
    }
    
    public void setSid(int sid){
        if(sid != Integer.MAX_VALUE){
            mSid = String.valueOf(sid);
        }
    }
    
    public String getSid(){
        return mSid;
    }
    
    public void setNid(String nid) {
        if(nid!= null){
            mNid = nid;
        }
    }
    
    public void setNid(int nid){
        if(nid != Integer.MAX_VALUE){
            mNid = String.valueOf(nid);
        }
    }
    
    public String getNid(){
        return mNid;
    }
    
    public void setBid(String bid) {
        if(bid!= null){
            mBid = bid;
        }
    }
    
    public void setBid(int bid){
        if(bid != Integer.MAX_VALUE){
            mBid = String.valueOf(bid);
        }
    }
    
    public String getBid(){
        return mBid;
    }
    
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(getMcc()).append("_")
           .append(mSid).append("_")
           .append(mNid).append("_")
           .append(mBid);
        return buf.toString();
    }
}
