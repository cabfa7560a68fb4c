package app.common;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

/**
 * Turns a screen gray on the days the server's static resources ask for it (indexStatic's
 * "gray" flag).
 */
public class GrayscaleHelper {

    public static void applyGrayscale(Activity activity) {
        String gray = new DataFetcher(activity, "/eusp-unify-terminal/static-resourcre/indexStatic", true).getValue("gray");
        if (!"1".equals(gray)) {
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        activity.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
}
