/*
 * Starts a one-off location fix in onCreate, and the fix's listener stores the city and point,
 * then fires two asynchronous AMap searches at once: a reverse geocode for the address and a
 * nearby place search. Their callbacks fill the shared places list behind the adapter. Only
 * onPoiSearched clears and refills the list, putting centerItem first when the search had no
 * keyword; onRegeocodeSearched inserts centerItem itself when its answer comes after the places.
 * The search button repeats the place search with the typed keyword around the same point. Tapping
 * a row finishes the screen with that row's coordinates as strings.
 */
package com.lanmenix.easytong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;

import app.adapter.MapSearchAdapter;
import app.common.LocationItem;
import app.common.LocationClient;
import app.common.LoginHelper;
import app.common.TextUtil;

/**
 * 地图选点：定位到当前位置，列出该点的地址及附近地点，可按关键字在附近搜索；点选一行后把它的
 * 经纬度和名称（Longitude、Latitude、name）返回给调用者。
 */
public class LocationMap extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener,
        PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private static final int SEARCH_RADIUS = 2000;// 附近搜索半径（米）

    private LoginHelper uiHelper;
    private LocationClient locationService;
    private GeocodeSearch geocodeSearch;
    /**
     * The newest place query; onPoiSearched compares a result's query with it by identity, so a
     * late answer to an older search is dropped.
     */
    private PoiSearch.Query poiQuery;

    private EditText keywordView;
    private TextView pointView;
    private MapSearchAdapter adapter;
    /**
     * The adapter holds this same list, so every change must be followed by notifyDataSetChanged,
     * and onItemClick positions index straight into it.
     */
    private final ArrayList<LocationItem> places = new ArrayList<>();

    /**
     * Null until the first fix; searchAround refuses to run without it.
     */
    private LatLonPoint centerPoint;// 当前定位点
    /**
     * City of the fix, passed as the city of each place query; empty until located.
     */
    private String city = "";
    /**
     * Null until the reverse geocode succeeds; kept so each keyword-free place result can put the
     * address row back at the top.
     */
    private LocationItem centerItem;// 当前定位点的地址

    private final AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location == null) {
                return;
            }
            // A failed fix ends the waiting dialog and shows the reason; the client is not stopped
            // on this path.
            if (location.getErrorCode() != 0) {
                uiHelper.dismissProgressDialog();
                uiHelper.showToast(location.getErrorInfo());
                return;
            }
            // Stopping after the first good fix keeps the centre fixed, so the address and every
            // later search use the same point.
            locationService.stop();
            city = location.getCity();
            centerPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
            pointView.setText(getString(R.string.location_map_point, location.getLatitude(), location.getLongitude()));
            // The reverse geocode and the place search run in parallel, and either callback may
            // come first, which is why both of them handle centerItem.
            geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(centerPoint, 200, GeocodeSearch.AMAP));
            // An empty keyword lists nearby places of any kind.
            searchAround("");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_map);
        uiHelper = new LoginHelper(this);
        uiHelper.setTitle(getString(R.string.location_map_title));
        keywordView = findViewById(R.id.location_map_keyword);
        pointView = findViewById(R.id.location_map_point);
        findViewById(R.id.location_map_search).setOnClickListener(this);
        ListView listView = findViewById(R.id.location_map_list);
        adapter = new MapSearchAdapter(this, places);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // The dialog stays up until onPoiSearched or a location error dismisses it; the reverse
        // geocode never dismisses it.
        uiHelper.showProgressDialog();
        locationService = new LocationClient(this);
        locationService.init(true, 0, AMapLocationClientOption.AMapLocationPurpose.SignIn);
        locationService.setLocationListener(locationListener);
        locationService.start();
    }

    // 在当前位置附近搜索地点，关键字为空时列出附近的地点
    private void searchAround(String keyword) {
        // Happens when the search button is pressed before the first fix arrives.
        if (centerPoint == null) {
            uiHelper.showToast(getString(R.string.location_map_no_fix));
            return;
        }
        uiHelper.showProgressDialog();
        // Empty type and the fix's city; the bound set below limits results to SEARCH_RADIUS
        // metres around centerPoint.
        poiQuery = new PoiSearch.Query(keyword, "", city);
        // Only the first page of 20 is fetched; no later pages are requested.
        poiQuery.setPageSize(20);
        poiQuery.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, SEARCH_RADIUS, true));
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.location_map_search) {
            uiHelper.hideKeyboard(keywordView);
            // Trimming makes a spaces-only entry count as empty, which gives the nearby list with
            // the address row.
            searchAround(keywordView.getText().toString().trim());
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            uiHelper.showErrorByCode(rCode);
            return;
        }
        if (result == null || result.getRegeocodeAddress() == null
                || result.getRegeocodeAddress().getFormatAddress() == null) {
            return;
        }
        String address = result.getRegeocodeAddress().getFormatAddress();
        centerItem = new LocationItem(address, getString(R.string.location_map_here), true, centerPoint);
        // If the places have not arrived yet, this row is wiped by their clear and re-added there,
        // so it appears once either way.
        if (TextUtil.isEmpty(keywordView.getText().toString().trim())) {
            places.add(0, centerItem);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Dismissed before any check, so even a failed or stale answer ends the waiting dialog.
        uiHelper.dismissProgressDialog();
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            uiHelper.showErrorByCode(rCode);
            return;
        }
        if (result == null || result.getQuery() != poiQuery) {
            return;// 只显示最后一次搜索的结果
        }
        places.clear();
        // The address row leads only a search with no keyword, such as the first search or one
        // with an empty search box.
        if (centerItem != null && TextUtil.isEmpty(poiQuery.getQueryString())) {
            places.add(centerItem);
        }
        for (PoiItem poi : result.getPois()) {
            places.add(new LocationItem(poi.getTitle(), poi.getSnippet(), false, poi.getLatLonPoint()));
        }
        adapter.notifyDataSetChanged();
        // Empty only when no places came back and no address row was added.
        if (places.isEmpty()) {
            uiHelper.showToast(getString(R.string.location_map_nothing));
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {
    }

    // 返回所选地点
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the row index in places, as no header is added to the list.
        LocationItem item = places.get(position);
        Intent data = new Intent();
        data.putExtra("Longitude", String.valueOf(item.point.getLongitude()));
        data.putExtra("Latitude", String.valueOf(item.point.getLatitude()));
        data.putExtra("name", item.title);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client made in onCreate, which may already be stopped after the
        // first fix.
        if (locationService != null) {
            locationService.destroy();
        }
    }
}
