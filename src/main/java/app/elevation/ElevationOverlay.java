package app.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlay {

  /**
   * Worked number: 255 * 0.02 = 5.1, which rounds to an alpha of 5 out of 255.
   */
  private static final int ELEVATION_ALPHA = (int) Math.round(255 * 0.02);

  private final boolean enabled;
  private final int elevationOverlayColor;
  private final int surfaceTintColor;
  private final float density;
  private final int surfaceColor;

  public ElevationOverlay(Context context) {
    this(
        MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
        MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
        // Read for the surface tint too: material 1.4.0 has no accent attribute.
        MaterialColors.getColor(context, R.attr.colorSurface, 0),
        MaterialColors.getColor(context, R.attr.colorSurface, 0),
        context.getResources().getDisplayMetrics().density);
  }

  public ElevationOverlay(
      boolean enabled,
      int elevationOverlayColor,
      int surfaceTintColor,
      int surfaceColor,
      float displayDensity) {
    this.enabled = enabled;
    this.elevationOverlayColor = elevationOverlayColor;
    this.surfaceTintColor = surfaceTintColor;
    this.surfaceColor = surfaceColor;
    this.density = displayDensity;
  }

  /** Overlay intensity for the given elevation value. */
  public float calculateOverlayAlpha(float elevation) {
    // A non-positive density would divide by zero or flip the sign, so it yields no overlay, as
    // does zero or negative elevation.
    if (density <= 0 || elevation <= 0) {
      return 0f;
    }
    // Overlay opacity grows logarithmically with the elevation in dp, capped at 1.
    float elevationDp = elevation / density;
    // Example: 8px at density 2 is 4dp; log1p(4) ≈ 1.609, so (4.5 * 1.609 + 2) / 100 ≈ 0.092.
    float alphaValue = (4.5f * (float) Math.log1p(elevationDp) + 2f) / 100f;
    return Math.min(alphaValue, 1f);
  }

  public int compositeOverlay(int backgroundColor, float elevation) {
    float overlayAlphaFraction = calculateOverlayAlpha(elevation);

    int backgroundAlpha = Color.alpha(backgroundColor);
    // The mix runs on an opaque color; the caller's alpha comes back at the return.
    int rgbBackgroundColor = ColorUtils.setAlphaComponent(backgroundColor, 255); // Ignore alpha

    int compositedColor =
        MaterialColors.layer(rgbBackgroundColor, elevationOverlayColor, overlayAlphaFraction);

    // The surface tint is added only when there is some elevation overlay and a non-transparent
    // surface tint color.
    if (overlayAlphaFraction > 0.0f && surfaceTintColor != Color.TRANSPARENT) {
      // If there's an additional overlay, we use it.
      int rgbOverlayColor = ColorUtils.setAlphaComponent(surfaceTintColor, ELEVATION_ALPHA);
      compositedColor = MaterialColors.layer(compositedColor, rgbOverlayColor);
    }

    // The background alpha may have changed, so reset it before returning.
    return ColorUtils.setAlphaComponent(compositedColor, backgroundAlpha);
  }

  public int applyOverlayIfNeeded(int backgroundColor, float elevation) {
    return (enabled && isBackgroundColor(backgroundColor))
        ? compositeOverlay(backgroundColor, elevation)
        : backgroundColor;
  }

  public int overlayForElevation(float elevation) {
    return applyOverlayIfNeeded(surfaceColor, elevation);
  }

  /** Whether we should overlay a semi-transparent fill color. */
  public boolean isEnabled() {
    return enabled;
  }

  private boolean isBackgroundColor(int color) {
    // The argument's alpha is ignored; it must equal surfaceColor once forced to alpha 255.
    return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
  }
}
