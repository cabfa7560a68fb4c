/*
 * Checks that the track screen draws the server's stored track as a single polyline and centres
 * the camera on its first point. Each point's location string is split at the comma into longitude
 * and then latitude, and each coordinate must match exactly.
 */
package com.lanmenix.easytong;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.lanmenix.qinghailigong.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.ServerRule;
import standin.Ui;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RunningTraceTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void trackScreenDrawsTheServersPointsAsOneLine() {
        RunningTrace activity = Robolectric.buildActivity(RunningTrace.class).setup().get();
        AMap map = ((MapView) activity.findViewById(R.id.running_trace_map)).getMap();
        Ui.waitFor(() -> !map.getPolylines().isEmpty());

        // The server's track stored under key 98 gives the points the drawn line is compared with.
        JsonArray points = rule.server.running.traces.get("98").getAsJsonArray("points");
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(points.size(), line.size());
        for (int i = 0; i < points.size(); i++) {
            // A location reads longitude,latitude; for example "1.5,2.5" must become longitude 1.5
            // and latitude 2.5, and a delta of 0 requires exact equality.
            String[] lngLat = points.get(i).getAsJsonObject().get("location").getAsString().split(",");
            assertEquals(Double.parseDouble(lngLat[0]), line.get(i).longitude, 0);
            assertEquals(Double.parseDouble(lngLat[1]), line.get(i).latitude, 0);
        }
        // The camera target must equal the first point of the line.
        assertEquals(line.get(0), map.getCameraPosition().target);
    }
}
