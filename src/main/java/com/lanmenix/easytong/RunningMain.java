/*
 * Shows an AMap map with the device's location dot and offers two entries: the start button opens
 * RunningCalculate and the trace button opens RunningTrace. The map view's lifecycle follows the
 * activity through onCreate, onResume, onPause, onSaveInstanceState and onDestroy, each forwarded
 * to the MapView.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.MyLocationStyle;
import com.lanmenix.qinghailigong.R;

import app.common.LoginHelper;

public class RunningMain extends BaseActivity implements View.OnClickListener {

    private LoginHelper appHelper;
    private MapView mapView;

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.main_running_start:
                intent = new Intent(this, RunningCalculate.class);
                break;
            case R.id.main_running_my_trace:
                intent = new Intent(this, RunningTrace.class);
                break;
        }
        // Clicks from any other view leave intent null and do nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_running);
        appHelper = new LoginHelper(this);
        appHelper.setTitle("跑步");
        mapView = findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is used; the other
        // lifecycle methods forward to it the same way.
        mapView.onCreate(savedInstanceState);

        AMap aMap = mapView.getMap();

        //设置地图类型为标准地图
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        // 设置定位蓝点的类型
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(4);
        //定位间隔时间
        myLocationStyle.interval(3000);
        aMap.setMyLocationStyle(myLocationStyle);
        // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false
        aMap.setMyLocationEnabled(true);

        FrameLayout startButton = findViewById(R.id.main_running_start);
        startButton.setOnClickListener(this);

        TextView traceButton = findViewById(R.id.main_running_my_trace);
        traceButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map restore its own state when the activity is recreated.
        mapView.onSaveInstanceState(outState);
    }

}
