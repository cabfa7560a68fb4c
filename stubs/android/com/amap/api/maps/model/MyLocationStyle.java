package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's com.amap.api.maps.model.MyLocationStyle: how the map shows the
 * user's own position (type); how often it is located (interval, ms) is taken but not kept.
 */
public class MyLocationStyle {

    private int myLocationType;

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public MyLocationStyle interval(long interval) {
        return this;
    }
}
