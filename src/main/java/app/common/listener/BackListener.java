package app.common.listener;

/**
 * Told when the title bar's button or close control is clicked.
 */
public interface BackListener {
    void onBackClick();
}
