/*
 * Fetches one page of recorded track points for a fixed set of track identifiers and draws them as
 * a red line on a map. onCreate sets up the map and starts request 1, and doRequest posts the
 * identifiers in the background and stores the reply. onRequestSuccess then turns the stored
 * points into coordinates, centres the camera on the first one and adds the polyline.
 */
package com.lanmenix.easytong;

import android.graphics.Color;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.lanmenix.qinghailigong.R;

import app.common.listener.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.common.LoginHelper;

public class RunningTrace extends BaseActivity implements RequestCallback
{
    private LoginHelper apiHelper;
    private AMap aMap;
    /**
     * Fixed identifiers, sent unchanged in every track request.
     */
    private long sid = 45358;
    private long tid = 156934818;
    private long trid = 98;

    @Override
    public void onRequestSuccess(int id)
    {
        if (id == 1)
        {
            ArrayList<HashMap<String, String>> traceList = apiHelper.getTrackPoints();
            List<LatLng> points = new ArrayList<>();
            for (HashMap<String, String> trace : traceList)
            {
                LatLng latLng = new LatLng(Double.parseDouble(trace.get("Latitude")),
                        Double.parseDouble(trace.get("Longitude")));
                points.add(latLng);
            }
            if (points.isEmpty())
            {
                return;
            }
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(points).width(10).color(Color.argb(255, 255, 0, 0));
            // The camera targets the first point at zoom 18 with a tilt of 30 and a bearing of 30.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(points.get(0), 18, 30, 30));
            aMap.moveCamera(cameraUpdate);
            aMap.addPolyline(polylineOptions);
        }
    }

    @Override
    public boolean doRequest(int id)
    {
        boolean result = false;
        switch (id)
        {
            case 1:
                // Asks for page 1 with up to 500 points per page, so at most that one page is
                // drawn.
                String request = "sid=" + sid + "&tid=" + tid + "&trid=" + trid + "&page=1&pagesize=500";
                result = apiHelper.postAndStore("http://203.0.113.10/app_running/api/", "Trsearch", request);
        }
        return result;
    }

    @Override
    public void onRequestFailure(int id)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.running_trace);
        apiHelper = new LoginHelper(this);
        MapView mapView = findViewById(R.id.running_trace_map);
        // The map view must receive onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(4);
        myLocationStyle.interval(3000);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(false);
        apiHelper.startRequestThread(this, 1);
    }
}
