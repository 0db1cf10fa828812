package com.obtatec.zaltavia.statistics.ota.util.imsi;

/**
 * One SIM slot's IMSI and state; the same holder as the statistics SDK's.
 */
public class ImsiInfo extends com.zaltavia.statistics.util.imsi.ImsiInfo {
}
