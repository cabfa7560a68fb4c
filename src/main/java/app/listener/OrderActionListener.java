package app.listener;

/**
 * Told which order's button was clicked.
 */
public interface OrderActionListener {
    void onItemButtonClick(int position);
}
