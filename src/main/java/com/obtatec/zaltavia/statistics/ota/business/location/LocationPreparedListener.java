/*
 * Callback through which a location source delivers its cell location string.
 */
package com.obtatec.zaltavia.statistics.ota.business.location;

public interface LocationPreparedListener {

	void onLocationPrepared(String locationInfo);

}
