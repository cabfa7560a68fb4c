/*
 * Inflates the example MaterialThemeButton layout under the Material Components Bridge theme and
 * checks the button's tint: checked takes colorControlActivated, and unchecked takes
 * colorOnSurface blended over colorSurface, so the two states differ.
 */
package ui.button;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.CompoundButtonCompat;

import com.lanmenix.qinghailigong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaterialThemeButtonTest {

    @Test
    public void layoutWithThemeColorsTintsFromTheTheme() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Bridge theme's radio button style leaves the colours off, so the layout attribute decides.
        ContextThemeWrapper themed =
                new ContextThemeWrapper(activity, R.style.Theme_MaterialComponents_Light_Bridge);
        MaterialThemeButton button = (MaterialThemeButton)
                LayoutInflater.from(themed).inflate(R.layout.example_materialthemebutton, null);
        activity.setContentView(button);
        // Runs any work posted to the main looper during inflation and attach, so the tint is read
        // afterwards.
        shadowOf(getMainLooper()).idle();

        int activated = color(themed, R.attr.colorControlActivated);
        int onSurface = color(themed, R.attr.colorOnSurface);
        int surface = color(themed, R.attr.colorSurface);
        ColorStateList tint = CompoundButtonCompat.getButtonTintList(button);
        // Enabled and checked picks the checked colour; 0 is returned only if no state in the list
        // matches.
        int checked = tint.getColorForState(
                new int[] {android.R.attr.state_enabled, android.R.attr.state_checked}, 0);
        // Enabled alone, with no checked state, selects the unchecked entry.
        int unchecked = tint.getColorForState(new int[] {android.R.attr.state_enabled}, 0);

        // An alpha of 138 out of 255 is about 0.54, the 54% below.
        assertEquals(activated, checked);
        // 54% of the text colour over the surface.
        assertEquals(ColorUtils.compositeColors(ColorUtils.setAlphaComponent(onSurface, 138), surface),
                unchecked);
        assertNotEquals(checked, unchecked);
    }

    private static int color(ContextThemeWrapper context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true follows attribute references down to the final colour, whose ARGB value
        // ends up in data; data stays 0 if the attribute does not resolve.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
