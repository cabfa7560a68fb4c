package com.lanmenix.keep;

import android.content.Context;
import android.os.Build;

/**
 * Device facts that decide how the app is kept alive in the background.
 */
public class KeepHelper {

    /** The maker of the device, e.g. "HUAWEI", as the system reports it. */
    public static String getManufacturer(Context context) {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer == null ? "" : manufacturer;
    }
}
