/*
 * Ignores the passed string, which TencentLocationCallback sends as null, and copies the locator's
 * stored coordinates and address into the collector.
 */
package com.zaltavia.statistics.core.location;

class LocationAddressCallback implements LocationInfoCallback {

    final LocationCollector owner;

    LocationAddressCallback(LocationCollector owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationInfo(String s) {
        this.owner.coordinates = owner.locator.getCoordinates();
        this.owner.address = owner.locator.getAddress();
    }
}
