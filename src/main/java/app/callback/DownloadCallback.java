package app.callback;

/**
 * Told the saved file's path when DownloadThread has finished.
 */
public interface DownloadCallback {
    void onComplete(String filePath);
}
