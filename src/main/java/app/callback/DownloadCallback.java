package app.callback;

/**
 * Told the saved file's path when DownloadThread has finished, or null when the download failed.
 */
public interface DownloadCallback {
    void onComplete(String filePath);
}
