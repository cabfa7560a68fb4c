package listener;

/**
 * Told which picture the user removed from a picture grid.
 */
public interface OnPictureRemoveListener {
    void onPictureRemove(int position);
}
