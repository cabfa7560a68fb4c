package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's com.amap.api.maps.model.MyLocationStyle: how the map shows the
 * user's own position (type) and how often it is located (interval, ms).
 */
public class MyLocationStyle {

    private int myLocationType;
    private long interval;

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
