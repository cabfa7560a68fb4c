package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.SearchQueue;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AMap's geocoding search (AMap's search server cannot be reached here): reverse
 * geocoding is done by the platform Geocoder on the search worker thread and the answer is handed to the
 * listener on the main thread, with AMap's codes: 1000 success (the address is null when the
 * Geocoder found none), 1900 no Geocoder on the device, 1901 a bad point, 1902 the Geocoder
 * failed (IOException).
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        SearchQueue.run(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code;
                if (!Geocoder.isPresent()) {
                    code = 1900;
                } else {
                    try {
                        LatLonPoint point = query.getPoint();
                        List<Address> found = new Geocoder(context, Locale.CHINA)
                                .getFromLocation(point.getLatitude(), point.getLongitude(), 1);
                        RegeocodeAddress address = found == null || found.isEmpty() ? null
                                : new RegeocodeAddress(found.get(0));
                        result = new RegeocodeResult(query, address);
                        code = AMapException.CODE_AMAP_SUCCESS;
                    } catch (IllegalArgumentException e) {
                        code = 1901;
                    } catch (IOException e) {
                        code = 1902;
                    }
                }
                final RegeocodeResult answer = result;
                final int rCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(answer, rCode);
                        }
                    }
                });
            }
        });
    }
}
