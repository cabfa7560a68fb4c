package common;

import android.os.Build;

import java.util.Locale;

/**
 * Tells which vendor system the phone runs, from its manufacturer.
 */
public class RomHelper {
    private static final RomHelper INSTANCE = new RomHelper();

    public static RomHelper getInstance() {
        return INSTANCE;
    }

    /** "emui", "miui", "coloros", "funtouch" or "android". */
    public String getRomType() {
        String maker = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        if (maker.contains("huawei") || maker.contains("honor")) {
            return "emui";
        } else if (maker.contains("xiaomi") || maker.contains("redmi")) {
            return "miui";
        } else if (maker.contains("oppo")) {
            return "coloros";
        } else if (maker.contains("vivo")) {
            return "funtouch";
        }
        return "android";
    }
}
