package com.amap.api.services.core;

/**
 * Stand-in for AMap's search error: a message, and the code of a search that succeeded.
 */
public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;

    public AMapException(String message) {
        super(message);
    }
}
