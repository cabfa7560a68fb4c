package com.amap.api.services.geocoder;

import android.location.Address;

/**
 * Stand-in for AMap's reverse-geocoded address, read from the platform Geocoder's Address: the
 * formatted address is its address lines (or its parts from province down to the street when it
 * has none); the area code is the Address's "adcode" extra, else its postal code; the city code
 * is its "citycode" extra, else empty (Geocoder has no such field).
 */
public class RegeocodeAddress {
    private final Address address;

    public RegeocodeAddress(Address address) {
        this.address = address;
    }

    public String getFormatAddress() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(address.getAddressLine(i));
        }
        if (text.length() == 0) {
            String[] parts = {address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                    address.getThoroughfare(), address.getSubThoroughfare(), address.getFeatureName()};
            for (String part : parts) {
                if (part != null && text.indexOf(part) < 0) {
                    text.append(part);
                }
            }
        }
        return text.length() == 0 ? null : text.toString();
    }

    public String getAdCode() {
        String code = address.getExtras() == null ? null : address.getExtras().getString("adcode");
        return code != null ? code : address.getPostalCode();
    }

    public String getCityCode() {
        String code = address.getExtras() == null ? null : address.getExtras().getString("citycode");
        return code != null ? code : "";
    }
}
