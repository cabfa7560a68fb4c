package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/**
 * Stand-in for the AMap SDK's camera move (com.amap.api.maps.CameraUpdate): the position the
 * camera moves to.
 */
public class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
