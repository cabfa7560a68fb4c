package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap SDK's com.amap.api.maps.AMapUtils: the distance is computed by the
 * platform (android.location.Location.distanceBetween, on the WGS84 ellipsoid).
 */
public class AMapUtils {

    /** Distance in metres between two points. */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }
}
