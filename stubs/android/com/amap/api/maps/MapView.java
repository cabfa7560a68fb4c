/*
 * A plain view that draws only the added lines on a flat background, with no map tiles and no
 * location marker, unlike AMap's MapView, which renders the map itself.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

/**
 * Stand-in for the AMap SDK's map view (com.amap.api.maps.MapView): a plain view with no map
 * tiles. Its AMap keeps the camera, location style and lines; the view draws the lines around the
 * camera's target in Web Mercator at the camera's zoom.
 */
public class MapView extends View {

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean created;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
    }

    /**
     * onResume, onPause and onSaveInstanceState do nothing in this stub, while AMap's MapView uses
     * them to run its rendering and save the map's state.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        created = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xffe8efe2);
        List<PolylineOptions> lines = map.getPolylines();
        if (!created || lines.isEmpty()) {
            return;
        }
        CameraPosition camera = map.getCameraPosition();
        LatLng center = camera != null ? camera.target : lines.get(0).getPoints().get(0);
        float zoom = camera != null ? camera.zoom : 16;
        double worldSize = 256 * Math.pow(2, zoom) * getResources().getDisplayMetrics().density;
        double centerX = mercatorX(center, worldSize);
        double centerY = mercatorY(center, worldSize);
        paint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions line : lines) {
            Path path = new Path();
            List<LatLng> points = line.getPoints();
            for (int i = 0; i < points.size(); i++) {
                float x = (float) (mercatorX(points.get(i), worldSize) - centerX + getWidth() / 2.0);
                float y = (float) (mercatorY(points.get(i), worldSize) - centerY + getHeight() / 2.0);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
    }

    private static double mercatorX(LatLng point, double worldSize) {
        return (point.longitude + 180) / 360 * worldSize;
    }

    private static double mercatorY(LatLng point, double worldSize) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
