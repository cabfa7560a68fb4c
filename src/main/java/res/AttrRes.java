package res;

import com.google.android.material.R;

/** Theme attributes read by MaterialThemeButton and ElevationOverlay: material's own ids. */
public final class AttrRes {

  public static final int themeButtonStyle = R.attr.radioButtonStyle;
  public static final int checkedColor = R.attr.colorControlActivated;
  public static final int contentColor = R.attr.colorOnSurface;
  // ElevationOverlay reads this for its surface tint too: material 1.4.0 has no accent attribute.
  public static final int surfaceColor = R.attr.colorSurface;

  public static final int overlayEnabled = R.attr.elevationOverlayEnabled;
  public static final int backgroundColor = R.attr.elevationOverlayColor;
  public static final int overlayColor = R.attr.colorSurface;

  private AttrRes() {}
}
