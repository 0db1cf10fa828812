/*
 * Receives one result string, which TencentLocationCallback sends as null.
 */
package com.zaltavia.statistics.core.location;

public interface LocationInfoCallback {
    void onLocationInfo(String s);
}
