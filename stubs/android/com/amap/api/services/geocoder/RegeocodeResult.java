package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's reverse-geocoding result: the address found (null when the Geocoder found
 * none).
 */
public class RegeocodeResult {
    private final RegeocodeAddress address;

    public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
