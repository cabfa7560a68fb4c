/*
 * Checks ElevationOverlay against two MaterialComponents themes. With the dark one, the surface
 * colour at elevation 0 is unchanged and turns a lighter grey as elevation rises. With the light
 * one, it stays the theme's surface at any elevation.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.lanmenix.qinghailigong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ElevationOverlayTest {

    @Test
    public void surfaceLightensWithElevationOnlyWhereTheThemeEnablesIt() {
        Context dark = themed(R.style.Theme_MaterialComponents);
        int surface = surface(dark);
        ElevationOverlay overlay = new ElevationOverlay(dark);
        // Elevations are passed in pixels, so multiplying by the density turns 4 and 24 dp into
        // this display's pixels.
        float dp = dark.getResources().getDisplayMetrics().density;

        assertEquals(surface, overlay.overlayForElevation(0));
        int low = overlay.overlayForElevation(4 * dp);
        int high = overlay.overlayForElevation(24 * dp);
        // The dark theme's overlay is its white text colour: higher surfaces are lighter greys.
        assertTrue(Color.red(surface) < Color.red(low) && Color.red(low) < Color.red(high));
        // Equal red and blue channels show the blended colour is a grey.
        assertEquals(Color.red(high), Color.blue(high));

        // The light theme leaves the overlay off: the surface stays as it is at any elevation.
        Context light = themed(R.style.Theme_MaterialComponents_Light);
        assertEquals(surface(light), new ElevationOverlay(light).overlayForElevation(24 * dp));
    }

    private static Context themed(int theme) {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
    }

    private static int surface(Context context) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so data holds the final colour rather than a resource
        // id.
        context.getTheme().resolveAttribute(R.attr.colorSurface, value, true);
        return value.data;
    }
}
