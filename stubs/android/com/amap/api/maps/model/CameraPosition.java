package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's com.amap.api.maps.model.CameraPosition: where the camera looks.
 */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
    }
}
