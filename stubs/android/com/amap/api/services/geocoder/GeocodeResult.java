package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's forward-geocoding result; the app asks for no forward geocoding, so none
 * is ever made.
 */
public class GeocodeResult {
}
