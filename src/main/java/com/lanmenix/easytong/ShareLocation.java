/*
 * Activity that lists places around the device so the user can pick one as an address. onCreate
 * shows a progress dialog and starts location. Each successful location callback stores the city
 * and point, then fires an asynchronous reverse-geocode of the point and a 5000 m nearby POI
 * search. Their callbacks fill addressList, which backs the list adapter, keeping the geocoded
 * address above the POIs whichever answer arrives first. Tapping a row returns its title under the
 * "address" extra with RESULT_OK and closes the activity.
 */
package com.lanmenix.easytong;

import app.adapter.AddressListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lanmenix.qinghailigong.R;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import app.common.LocationItem;
import app.common.LocationClient;
import app.common.LoginHelper;

public class ShareLocation extends Activity implements
        GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener,
        AdapterView.OnItemClickListener {
    /**
     * Reset to 0 by each nearby search.
     */
    private int pageNum = 0;// 搜索地址页号

    private AddressListAdapter addressAdapter;
    private ListView listView;
    /**
     * Backing list of the adapter; every change to it must be followed by notifyDataSetChanged.
     */
    private ArrayList<LocationItem> addressList = new ArrayList<>();

    private LatLonPoint currentPoint;
    private LatLng currentLatLng;

    private String address;
    private GeocodeSearch geocodeSearch;
    private LocationClient locationHelper;
    private String city;

    private PoiSearch.Query poiQuery;
    private PoiSearch poiSearch;
    private PoiResult poiResult; // poi返回的结果
    private List<PoiItem> pois;

    /**
     * Row built from the reverse-geocoded address; it stays null until onRegeocodeSearched
     * succeeds.
     */
    public LocationItem currentAddress = null;
    private LoginHelper uiHelper;

    public static LatLonPoint toLatLonPoint(LatLng latlon) {
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }

    /**
     * Ignores null fixes and non-zero error codes. On success it stores the city that scopes the
     * POI query, and it creates the geocoder before asking for the address, because
     * regeocodeAddress needs geocodeSearch already set.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation == null || amapLocation.getErrorCode() != 0)
                return;
            double longitude = amapLocation.getLongitude();
            double latitude = amapLocation.getLatitude();
            city = amapLocation.getCity();
            Logger.log(latitude + "," + longitude);
            currentPoint = new LatLonPoint(latitude, longitude);
            currentLatLng = toLatLng(currentPoint);
            initGeocodeSearch();
            regeocodeAddress(currentLatLng);
            searchNearbyPois();
        }
    };

    private void startLocation() {
        // Results of the started client arrive in locationListener.
        locationHelper = new LocationClient(this);
        locationHelper.init(true, 0L,
                AMapLocationClientOption.AMapLocationPurpose.SignIn);
        locationHelper.setLocationListener(locationListener);
        locationHelper.start();
    }

    private void initGeocodeSearch() {
        geocodeSearch = new GeocodeSearch(getApplicationContext());
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    /*
     * 显示建议城市列表
     *
     * @param cityList poi搜索建议城市列表
     */
    private void showSuggestedCities(List<SuggestionCity> cityList) {
        // Builds one toast text with a line per suggested city, giving its name, city code and ad
        // code.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cityList.size(); i++) {
            infomation += "城市名称:" + cityList.get(i).getCityName() + "城市区号:"
                    + cityList.get(i).getCityCode() + "城市编码:"
                    + cityList.get(i).getAdCode() + "\n";
        }
        uiHelper.showToast(infomation);
    }

    public LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /*
     * 在当前位置附近搜索poi
     */
    protected void searchNearbyPois() {
        pageNum = 0;
        // Empty keyword and type, scoped to the city from the last fix; the bound set below
        // narrows the search to the area around the point.
        poiQuery = new PoiSearch.Query("", "", city);
        poiQuery.setPageSize(20);// 设置每页最多返回多少条poiitem
        poiQuery.setPageNum(pageNum);// 设置查询页码
        LatLonPoint position = toLatLonPoint(currentLatLng);
        if (position != null) {
            poiSearch = new PoiSearch(this, poiQuery);
            poiSearch.setOnPoiSearchListener(this);
            // Circle of 5000 m around the current point; results come back in onPoiSearched.
            poiSearch.setBound(new PoiSearch.SearchBound(position, 5000, true));
            poiSearch.searchPOIAsyn();
        }
    }

    public void regeocodeAddress(LatLng latLng) {
        // Reverse-geocodes within a radius of 200 using the AMAP coordinate type; the answer
        // arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(toLatLonPoint(latLng), 200,
                GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_location);
        uiHelper = new LoginHelper(this);
        uiHelper.setTitle("我的位置");
        listView = findViewById(R.id.listview);
        addressAdapter = new AddressListAdapter(this, addressList);
        listView.setAdapter(addressAdapter);
        listView.setOnItemClickListener(this);
        // The dialog stays up until onPoiSearched, or a failed onRegeocodeSearched, dismisses it.
        uiHelper.showProgressDialog();
        startLocation();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    //返回点击的位置
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes addressList directly, so the list must stay in step with what the
        // adapter shows.
        Logger.log("selected point:" + addressList.get(position).title);
        Intent data = new Intent();
        data.putExtra("address", addressList.get(position).title);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {
    }

    /*
     * poi周边搜索回调
     */
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // Dismissed for every result code, so a failed search still closes the dialog, though
        // nothing else is shown in that case.
        uiHelper.dismissProgressDialog();
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Results for any other query object are dropped; each searchNearbyPois call
                // replaces poiQuery.
                if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                    poiResult = result;
                    pois = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

                    if (pois != null && pois.size() > 0) {
                        addressList.clear();
                        // Row 0 is currentAddress when onRegeocodeSearched has set it (else it is
                        // put on top when it comes); the POIs follow in result order.
                        if (currentAddress != null)
                            addressList.add(currentAddress);
                        for (PoiItem poi : pois) {
                            LocationItem item = new LocationItem(poi.getTitle(), poi.getSnippet(), false,
                                    poi.getLatLonPoint());
                            addressList.add(item);
                        }
                        addressAdapter.notifyDataSetChanged();
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        showSuggestedCities(suggestionCities);
                    } else {
                        uiHelper.showToast("对不起，没有搜索到相关数据");
                    }
                }
            } else {
                // Success code but a null result or null query.
                Toast.makeText(this, "对不起，没有搜索到相关数据！",Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // On success with a formatted address, the row is built at the current point. A success
        // without an address only shows a toast and leaves the progress dialog for onPoiSearched
        // to dismiss.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                address = result.getRegeocodeAddress().getFormatAddress();
                currentAddress = new LocationItem(address,
                        address, false, toLatLonPoint(currentLatLng));
                // The POIs may have been listed first: the address row goes on top of them.
                if (!addressList.isEmpty()) {
                    addressList.add(0, currentAddress);
                    addressAdapter.notifyDataSetChanged();
                }
            } else
                uiHelper.showToast("没有搜到");
        } else {
            // Failure codes close the dialog and show the error for that code.
            uiHelper.dismissProgressDialog();
            uiHelper.showErrorByCode(rCode);
        }
    }
}
