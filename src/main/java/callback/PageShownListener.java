package callback;

/**
 * Told which page a pager has shown, by its position and a text about it: the home page's banner
 * pager (the banner id) and the message tab's pager (MessagePagerAdapter, an empty text).
 */
public interface PageShownListener {
    void onPageShown(int position, String bannerId);
}
