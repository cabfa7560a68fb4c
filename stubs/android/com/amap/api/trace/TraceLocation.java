package com.amap.api.trace;

/**
 * Stand-in for the AMap SDK's track point (com.amap.api.trace.TraceLocation). RunningCalculate
 * only keeps an empty list of them, so no member is called.
 */
public class TraceLocation {
}
