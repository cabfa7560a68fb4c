package app.listener;

/**
 * Told which page of a tab's pager is in front (MessagePagerAdapter.setPrimaryItem), with a text
 * about that page.
 */
public interface HomeViewExtra {
    void onPageSelected(int position, String extra);
}
