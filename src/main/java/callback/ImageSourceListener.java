package callback;

/**
 * Told where the user wants a picture from (camera or album), as ImageChooser offers it.
 */
public interface ImageSourceListener {
    void onImageSourceChosen(int source);
}
