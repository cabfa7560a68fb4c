package res;

import com.google.android.material.R;

/** The attribute set MaterialThemeButton reads: material's MaterialRadioButton styleable. */
public final class StyleableRes {

  public static final int[] ThemeButton = R.styleable.MaterialRadioButton;
  public static final int ThemeButton_buttonTint = R.styleable.MaterialRadioButton_buttonTint;
  public static final int ThemeButton_useMaterialThemeColors =
      R.styleable.MaterialRadioButton_useMaterialThemeColors;

  private StyleableRes() {}
}
