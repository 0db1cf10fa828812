package com.obtatec.zaltavia.statistics.ota;

/**
 * The current network type name ("**" when there is none) and the connected Wi-Fi hotspot MAC.
 */
public class NetAndWifiHotInfo {
    public String mNetInfo = "**";
    public String mWifiHotMac = "";
}
