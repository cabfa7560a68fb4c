package callback;

/**
 * Told which banner the home page's pager has shown, by its position and its banner id.
 */
public interface HomeViewExtra {
    void onImageLoaded(int position, String bannerId);
}
