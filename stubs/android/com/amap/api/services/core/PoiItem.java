package com.amap.api.services.core;

/**
 * Stand-in for AMap's place of interest: a place the platform Geocoder named near a point, with
 * its title (the place's name), snippet (its address line) and point.
 */
public class PoiItem {
    private final String title;
    private final String snippet;
    private final LatLonPoint point;
    private final int distance;

    public PoiItem(String title, String snippet, LatLonPoint point, int distance) {
        this.title = title;
        this.snippet = snippet;
        this.point = point;
        this.distance = distance;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    /** Metres from the centre of the search, or -1 when the search had none. */
    public int getDistance() {
        return distance;
    }
}
