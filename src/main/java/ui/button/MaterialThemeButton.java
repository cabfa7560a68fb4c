/*
 * A radio button that can tint its button from the Material theme. The constructor wraps the
 * context in a Material theme overlay, sets any explicit buttonTint, and reads
 * useMaterialThemeColors from the MaterialRadioButton attributes. When that flag is on, a
 * four-state tint built from colorControlActivated, colorOnSurface and colorSurface is made once
 * and cached. It is applied on attach if the button has no tint, or whenever
 * setUseMaterialThemeColors(true) is called.
 */
package ui.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.resources.MaterialResources;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class MaterialThemeButton extends AppCompatRadioButton {

  private static final int DEFAULT_STYLE = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

  /**
   * The rows pair by index with the colors in getMaterialThemeColorsTintList, and a negative
   * attribute means that state must be absent. ColorStateList uses the first row that matches, so
   * these four rows cover every enabled and checked pairing once.
   */
  private static final int[][] stateList =
      new int[][] {
        new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked},
      };

  /**
   * Built on first use and kept for the life of the view.
   */
  private ColorStateList themeColorsTintList;

  private boolean useMaterialThemeColors;

  /**
   * Uses the theme's radioButtonStyle attribute as the default style attribute.
   */
  public MaterialThemeButton(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.radioButtonStyle);
  }

  public MaterialThemeButton(Context context, AttributeSet attrs, int defStyleAttr) {
    // The wrapped context goes to super, so getContext() below returns the themed context and
    // attributes resolve against the overlay.
    super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEFAULT_STYLE), attrs, defStyleAttr);

    Context themeContext = getContext();
    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            themeContext,
            attrs,
            R.styleable.MaterialRadioButton,
            defStyleAttr,
            DEFAULT_STYLE);

    // An explicit buttonTint is applied only when the attribute is present.
    if (a.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(
          this,
          MaterialResources.getColorStateList(
              themeContext,
              a,
              R.styleable.MaterialRadioButton_buttonTint));
    }
    useMaterialThemeColors = a.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
    // The TypedArray must be recycled once its values have been read.
    a.recycle();
  }

  /**
   * Layers theme colors over the surface color to build the tints, and builds them only once.
   */
  private ColorStateList getMaterialThemeColorsTintList() {
    if (themeColorsTintList == null) {
      int checkedColor = MaterialColors.getColor(this, R.attr.colorControlActivated);
      int textColor = MaterialColors.getColor(this, R.attr.colorOnSurface);
      int backgroundColor = MaterialColors.getColor(this, R.attr.colorSurface);

      int[] colors =
          new int[] {
            // Enabled and checked state.
            MaterialColors.layer(backgroundColor, checkedColor, 1.0f),
            // Enabled but not checked state uses a 54% alpha version of the text color as the
            // background color.
            MaterialColors.layer(backgroundColor, textColor, 0.54f),
            // Disabled and checked state uses a 38% alpha version of the text color as the
            // background color.
            MaterialColors.layer(backgroundColor, textColor, 0.38f),
            // Disabled and not checked state uses a 38% alpha version of the text color as the
            // background color.
            MaterialColors.layer(backgroundColor, textColor, 0.38f)
          };

      themeColorsTintList = new ColorStateList(stateList, colors);
    }
    return themeColorsTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Theme colors are reapplied on attach only while getButtonTintList returns null for this button.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * True installs the cached theme tint. False sets the tint list to null, which clears any tint,
   * including one set from buttonTint.
   */
  public void setUseMaterialThemeColors(boolean useThemeColors) {
    useMaterialThemeColors = useThemeColors;

    if (useMaterialThemeColors) {
      CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
    } else {
      CompoundButtonCompat.setButtonTintList(this, null);
    }
  }
}
