package app.common;

/**
 * A news title and the page it links to.
 */
public class NewsItem {
    private final String title;
    private final String url;

    public NewsItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
