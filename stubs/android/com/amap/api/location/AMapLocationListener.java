package com.amap.api.location;

/**
 * Stand-in for AMap's location listener: told each fix, or an error fix.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
