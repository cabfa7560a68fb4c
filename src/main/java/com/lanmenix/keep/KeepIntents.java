package com.lanmenix.keep;

import android.content.Intent;

/**
 * The broadcasts between the running screen and LocationService.
 */
public class KeepIntents {

    /** Sent by LocationService with each fix, extras "Latitude" and "Longitude" (double). */
    public static final String ACTION_LOCATION = "location_in_background";

    /** Asks LocationService to stop locating and end itself. */
    public static final String ACTION_STOP = "com.lanmenix.keep.STOP_LOCATION";

    public static Intent stopBroadcast() {
        return new Intent(ACTION_STOP);
    }
}
