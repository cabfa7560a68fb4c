package com.amap.api.location;

/**
 * Stand-in for AMap's location options: only the purpose of the fix is named by the app.
 */
public class AMapLocationClientOption {
    public enum AMapLocationPurpose {
        SignIn
    }
}
