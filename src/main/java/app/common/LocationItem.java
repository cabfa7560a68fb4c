package app.common;

import com.amap.api.services.core.LatLonPoint;

/**
 * One row of an address list: its title, the line under it, whether it is the chosen one, and
 * its point.
 */
public class LocationItem {
    public String title;
    public String name;
    public boolean selected;
    public LatLonPoint point;

    public LocationItem(String title, String name, boolean selected, LatLonPoint point) {
        this.title = title;
        this.name = name;
        this.selected = selected;
        this.point = point;
    }
}
