package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.SearchQueue;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for AMap's place search (AMap's search server cannot be reached here), done by the
 * platform Geocoder on the search worker thread: with no keyword, the places the Geocoder names around the
 * bound's centre; with a keyword, the places of that name inside the bound (or in the query's
 * city when there is no bound). Places outside the bound's radius are dropped, the rest sorted by
 * distance when the bound asks so, and one page (pageSize from pageNum) is answered on the main
 * thread. When a keyword finds nothing in the city, the cities where the Geocoder does find it
 * are suggested. Codes as AMap's: 1000 success, 1900 no Geocoder, 1901 a bad query, 1902 the
 * Geocoder failed.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        /**
         * This stub never calls onPoiItemSearched, since it has no search by place id.
         */
        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /**
         * The category argument is dropped, so places of every type come back, whereas AMap's
         * search limits its results to the given category.
         */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public String getQueryString() {
            return keyword;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final SearchBound area = bound;
        SearchQueue.run(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int code;
                if (!Geocoder.isPresent()) {
                    code = 1900;
                } else {
                    try {
                        result = search(query, area);
                        code = AMapException.CODE_AMAP_SUCCESS;
                    } catch (IllegalArgumentException e) {
                        code = 1901;
                    } catch (IOException e) {
                        code = 1902;
                    }
                }
                final PoiResult answer = result;
                final int rCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(answer, rCode);
                        }
                    }
                });
            }
        });
    }

    private PoiResult search(Query asked, SearchBound area) throws IOException {
        // Results come from the device's Geocoder, so they depend on its backend and can differ
        // from, or be far fewer than, those of AMap's place search.
        Geocoder geocoder = new Geocoder(context, Locale.CHINA);
        String keyword = asked.keyword == null ? "" : asked.keyword.trim();
        int wanted = (asked.pageNum + 1) * asked.pageSize;
        List<Address> found;
        if (keyword.isEmpty()) {
            if (area == null) {
                throw new IllegalArgumentException("no keyword and no bound");
            }
            found = geocoder.getFromLocation(area.center.getLatitude(), area.center.getLongitude(), wanted);
        } else if (area != null) {
            double dLat = area.radius / 111320.0;
            double dLng = dLat / Math.max(0.01, Math.cos(Math.toRadians(area.center.getLatitude())));
            found = geocoder.getFromLocationName(keyword, wanted, area.center.getLatitude() - dLat,
                    area.center.getLongitude() - dLng, area.center.getLatitude() + dLat,
                    area.center.getLongitude() + dLng);
        } else {
            String place = asked.city == null || asked.city.isEmpty() ? keyword : asked.city + keyword;
            found = geocoder.getFromLocationName(place, wanted);
        }
        final ArrayList<PoiItem> items = new ArrayList<>();
        if (found != null) {
            for (Address address : found) {
                if (!address.hasLatitude() || !address.hasLongitude()) {
                    continue;
                }
                LatLonPoint point = new LatLonPoint(address.getLatitude(), address.getLongitude());
                int distance = -1;
                if (area != null) {
                    float[] metres = new float[1];
                    Location.distanceBetween(area.center.getLatitude(), area.center.getLongitude(),
                            point.getLatitude(), point.getLongitude(), metres);
                    distance = Math.round(metres[0]);
                    if (distance > area.radius) {
                        continue;
                    }
                }
                String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                String title = address.getFeatureName() != null ? address.getFeatureName() : line;
                if (title == null) {
                    continue;
                }
                items.add(new PoiItem(title, line != null ? line : title, point, distance));
            }
        }
        if (area != null && area.distanceSort) {
            Collections.sort(items, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Integer.compare(a.getDistance(), b.getDistance());
                }
            });
        }
        int from = Math.min(items.size(), asked.pageNum * asked.pageSize);
        int to = Math.min(items.size(), from + asked.pageSize);
        ArrayList<PoiItem> page = new ArrayList<>(items.subList(from, to));
        List<SuggestionCity> suggestions = new ArrayList<>();
        if (page.isEmpty() && !keyword.isEmpty() && asked.city != null && !asked.city.isEmpty()) {
            List<Address> elsewhere = geocoder.getFromLocationName(keyword, asked.pageSize);
            Set<String> cities = new LinkedHashSet<>();
            if (elsewhere != null) {
                for (Address address : elsewhere) {
                    if (address.getLocality() != null && cities.add(address.getLocality())) {
                        String code = address.getPostalCode() == null ? "" : address.getPostalCode();
                        // The city code is always empty here and the area code is the Address's
                        // postal code, where AMap's suggestions carry AMap's own city and area
                        // codes.
                        suggestions.add(new SuggestionCity(address.getLocality(), "", code));
                    }
                }
            }
        }
        return new PoiResult(asked, page, suggestions);
    }
}
