/*
 * Serves a screen's AMapLocationListener from the platform LocationManager. Callers call init and
 * setLocationListener before start; stop removes updates and destroy also drops the listener.
 * Fixes arrive on the main looper. A missing permission or a disabled provider is reported through
 * the same listener as an AMapLocation built with an error code.
 */
package app.common;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Location fixes for a screen, from the platform's LocationManager (GPS when it is on, else the
 * network), handed to the screen's AMapLocationListener; with needAddress the city is looked up
 * through Geocoder. An interval of 0 asks for one fix.
 */
public class LocationClient implements LocationListener {
    private static final int REQUEST_LOCATION = 1002;
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Context context;
    private final EasyPermissions.PermissionCallbacks permissionCallbacks;
    private final LocationManager manager;
    /**
     * Null until set; report drops every result while it is null.
     */
    private AMapLocationListener listener;
    private boolean needAddress;
    /**
     * Milliseconds between updates. Left at 0 when init is never called, which means a single fix.
     */
    private long interval;

    public LocationClient(Context context) {
        this(context, null);
    }

    /** permissionCallbacks is told when a fix is asked for without the location permission. */
    public LocationClient(Context context, EasyPermissions.PermissionCallbacks permissionCallbacks) {
        this.context = context;
        this.permissionCallbacks = permissionCallbacks;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void init(boolean needAddress, long interval, AMapLocationClientOption.AMapLocationPurpose purpose) {
        this.needAddress = needAddress;
        this.interval = interval;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        // hasPermissions is true only when both permissions are granted.
        if (!EasyPermissions.hasPermissions(context, PERMISSIONS)) {
            if (permissionCallbacks != null) {
                permissionCallbacks.onPermissionsDenied(REQUEST_LOCATION, Arrays.asList(PERMISSIONS));
            }
            // Reported even when permissionCallbacks is null, so the listener always hears about
            // the missing permission.
            report(new AMapLocation(12, "缺少定位权限"));
            return;
        }
        // GPS when it is enabled, else network. The check below therefore fails only when both are
        // off.
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : LocationManager.NETWORK_PROVIDER;
        if (!manager.isProviderEnabled(provider)) {
            report(new AMapLocation(13, "定位服务未开启"));
            return;
        }
        if (interval == 0) {
            // Callbacks run on the main looper, so the Geocoder lookup in onLocationChanged runs
            // on the main thread too.
            manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
        } else {
            // A minimum distance of 0 means only the time interval limits updates.
            manager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
        }
    }

    public void stop() {
        // One removeUpdates covers both single and repeated requests, because both registered this
        // object.
        manager.removeUpdates(this);
    }

    public void destroy() {
        stop();
        // With the listener cleared, any fix still in flight is dropped by report.
        listener = null;
    }

    @Override
    public void onLocationChanged(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        if (needAddress && Geocoder.isPresent()) {
            try {
                // Only the first result is used. The city stays unset when it has no locality or
                // the lookup throws, and the fix is reported either way.
                List<Address> addresses = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    location.setCity(addresses.get(0).getLocality());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        report(location);
    }

    private void report(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    /**
     * LocationListener requires these callbacks; provider changes are not acted on.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
