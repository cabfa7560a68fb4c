/*
 * Static queries that read the device through the application context held by AppContext, so they
 * work only after AppContext.init. The network type comes from the legacy NetworkInfo API. The
 * connection type decides Wi-Fi or Ethernet, and for mobile links the subtype is mapped to a
 * generation. The other queries read Build fields, display metrics and package info, and the
 * version query returns "" when the package cannot be found.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * What a page may ask about the device: network, system, brand, model, screen and app version.
 */
public class DeviceInfo {

    /** "WIFI", "2G", "3G", "4G", "5G", "ETHERNET", "MOBILE" (another mobile kind) or "NONE". */
    @SuppressWarnings("deprecation")
    public static String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network that is not yet connected all count
        // as "NONE".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            // Only a mobile connection goes on to the subtype check; any other type, such as
            // Bluetooth or VPN, ends as "MOBILE".
            case ConnectivityManager.TYPE_MOBILE:
                break;
            default:
                return "MOBILE";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            // IWLAN is counted as 4G together with LTE.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Unknown or unlisted subtypes, including NETWORK_TYPE_UNKNOWN, also give "MOBILE".
            default:
                return "MOBILE";
        }
    }

    /** The Android release, e.g. "14". */
    public static String getSystemEdition() {
        return Build.VERSION.RELEASE;
    }

    /** The Android API level. */
    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getMobileBrand() {
        return Build.BRAND;
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    /** Width x height in pixels, e.g. "1080x2340". */
    public static String getScreenResolution() {
        DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        // Current display metrics follow orientation, so the two numbers swap when the screen
        // turns.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** The app's version name, which pages read as the version of the bridge they talk to. */
    public static String getSdkVersion() {
        Context context = AppContext.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none; that case and a missing package
            // both give "".
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
