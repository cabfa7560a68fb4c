package res;

import com.google.android.material.R;

/** Default style of MaterialThemeButton: material's own radio button style. */
public final class StyleRes {

  public static final int themeButtonDefault =
      R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

  private StyleRes() {}
}
