/*
 * A started, unbound service: onCreate registers the stop receiver, the first onStartCommand
 * registers the location listener, and onDestroy undoes both. Each fix reaches the listener on the
 * main looper and is rebroadcast to this app's package only. The locating flag keeps repeated
 * starts from registering the listener again.
 */
package com.lanmenix.keep;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.logging.Logger;

/**
 * Locates the device while a run goes on, also with the screen off, and broadcasts every fix as
 * KeepIntents.ACTION_LOCATION with the extras "Latitude" and "Longitude". Ends itself on
 * KeepIntents.ACTION_STOP.
 */
public class LocationService extends Service {

    /** Time between fixes asked of the provider (ms). */
    private static final long INTERVAL = 2000L;

    private LocationManager locationManager;
    /**
     * Set only once updates were registered, so later onStartCommand calls skip the request.
     */
    private boolean locating;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Intent intent = new Intent(KeepIntents.ACTION_LOCATION);
            // Limits delivery to receivers in this app's own package.
            intent.setPackage(getPackageName());
            intent.putExtra("Latitude", location.getLatitude());
            intent.putExtra("Longitude", location.getLongitude());
            sendBroadcast(intent);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("LocationService---->收到停止定位");
            // stopSelf leads to onDestroy, which removes the updates and this receiver.
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Not exported, so broadcasts from other apps cannot stop the service.
        ContextCompat.registerReceiver(this, stopReceiver, new IntentFilter(KeepIntents.ACTION_STOP),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Starts locating on the first start: GPS when the device has it, else the network provider.
     * Without the location permission nothing is located and the service ends.
     */
    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!locating) {
            // getAllProviders lists providers whether or not they are enabled, so GPS is chosen
            // whenever the device has it, even if it is switched off.
            String provider = locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            try {
                // A minimum distance of 0 means fixes are asked for by time alone, about every
                // INTERVAL ms, even when standing still.
                locationManager.requestLocationUpdates(provider, INTERVAL, 0f, locationListener,
                        Looper.getMainLooper());
                locating = true;
                Logger.log("LocationService---->开始定位：" + provider);
            } catch (SecurityException | IllegalArgumentException e) {
                Logger.log("LocationService---->无法定位：" + e.getMessage());
                stopSelf();
                // NOT_STICKY so the system does not recreate a service that cannot locate.
                return START_NOT_STICKY;
            }
        }
        // STICKY asks the system to recreate the service if it is killed; the intent is then null,
        // which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(locationListener);
        locating = false;
        unregisterReceiver(stopReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients start the service and stop it by broadcast.
        return null;
    }
}
