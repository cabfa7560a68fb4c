/*
 * A Robolectric shadow that answers Geocoder calls from a static list, PLACES, which tests fill
 * through place and empty through reset. isPresent reports a geocoder as available, so code that
 * checks it goes on to query. Reverse lookup sorts a copy of every place by distance from the
 * point. Name lookup scans in the order the places were added. PLACES is static, so its entries
 * stay until reset is called.
 */
package com.lanmenix.easytong;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoding service for the tests: knows a few named places and answers
 * Geocoder's questions from them (nearest first by point; by name inside a box).
 */
@Implements(Geocoder.class)
public class PlacesGeocoder {
    static final List<Address> PLACES = new ArrayList<>();

    static void reset() {
        PLACES.clear();
    }

    static Address place(String feature, String line, String city, String postalCode, double lat, double lng) {
        // Every place gets the same locale, Locale.CHINA, whatever locale the code asks with.
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(feature);
        address.setAddressLine(0, line);
        address.setLocality(city);
        address.setPostalCode(postalCode);
        address.setLatitude(lat);
        address.setLongitude(lng);
        PLACES.add(address);
        return address;
    }

    private static float metres(Address a, double lat, double lng) {
        float[] d = new float[1];
        // distanceBetween writes the distance in metres into d[0].
        Location.distanceBetween(lat, lng, a.getLatitude(), a.getLongitude(), d);
        return d[0];
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        // The copy is sorted, so the order of PLACES itself stays as added.
        List<Address> found = new ArrayList<>(PLACES);
        Collections.sort(found, (a, b) -> Float.compare(metres(a, lat, lng), metres(b, lat, lng)));
        // Returns at most max places: with three places and max 5 all three come back, and with
        // max 0 none do. A negative max makes subList throw.
        return found.subList(0, Math.min(max, found.size()));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max, double lowLat, double lowLng,
                                                double highLat, double highLng) {
        List<Address> found = new ArrayList<>();
        for (Address a : PLACES) {
            // The name must occur in the feature name as an exact substring, and the box bounds
            // are inclusive. Once max places are found, later matches are not added, but the loop
            // still goes through every place.
            if (a.getFeatureName().contains(name) && a.getLatitude() >= lowLat && a.getLatitude() <= highLat
                    && a.getLongitude() >= lowLng && a.getLongitude() <= highLng && found.size() < max) {
                found.add(a);
            }
        }
        return found;
    }
}
