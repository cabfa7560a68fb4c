package launcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for the Agricultural Bank's app launcher (BankABCCaller of the bank's payment SDK,
 * which is not served): whether the bank's app is installed, and starting it on its bankabc://
 * address with the payment's method and token and the screen the bank returns to.
 */
public class ExternalAppLauncher {
    public static final String BANK_PACKAGE = "com.android.bankabc";

    public static boolean isAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(BANK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Returns false when the bank's app cannot be started. */
    public static boolean launch(Context context, String callbackPackage, String callbackActivity,
                                 String method, String tokenId) {
        Uri uri = Uri.parse("bankabc://").buildUpon()
                .appendQueryParameter("method", method)
                .appendQueryParameter("TokenID", tokenId)
                .appendQueryParameter("appID", callbackPackage)
                .appendQueryParameter("callbackID", callbackActivity)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(BANK_PACKAGE);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
