/*
 * Downloads one URL into a file under a base directory on a separate thread and reports the result
 * through a DownloadCallback. configure must be called before start, because run reads the fields
 * it sets. run calls writeToStore, which opens the HTTP stream through readStream and passes it to
 * FileStore.writeFile. On success the callback gets the saved file path; when writing fails or an
 * IOException is thrown, run calls it with null instead.
 */
package app.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.callback.DownloadCallback;

public class DownloadThread extends Thread {

    private String baseDir;
    private DownloadCallback callback;
    private String downloadUrl;
    private String fileName;
    private String authorization;
    private URL url = null;

    /**
     * Returns 0 after the callback has received the saved path, and -1 when writeFile returns null
     * or an IOException is thrown. The finally block closes the stream on every path, including
     * the early return inside the try.
     */
    private int writeToStore() {
        int result = 0;
        InputStream input = null;
        try {
            FileStore fileStore = new FileStore();
            // Relies on configure having added a trailing "/", so "docs/" plus "a.pdf" gives
            // "docs/a.pdf".
            String filePath = baseDir + fileName;
            input = readStream(downloadUrl, authorization);
            if (fileStore.writeFile(baseDir, fileName, input) == null) {
                return -1;
            }
            callback.onComplete(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Routes the URL through AppPrefs and stores the routed URL in the url field. Connect and read
     * each wait up to 60 s. Any response code other than 200, such as 404, yields null instead of
     * an exception, as does a failing getInputStream.
     */
    public InputStream readStream(String url, String authorization) throws IOException {
        this.url = new URL(AppPrefs.getInstance().route(url));
        HttpURLConnection connection = (HttpURLConnection) this.url.openConnection();
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Authorization", authorization);
        connection.connect();
        InputStream dataStream = null;
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            try {
                dataStream = connection.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataStream;
    }

    /**
     * Example: a baseDir of "/sdcard/docs" is stored as "/sdcard/docs/". A null baseDir throws a
     * NullPointerException at endsWith.
     */
    public void configure(String downloadUrl, String baseDir, String fileName, String authorization,
                          DownloadCallback callback) throws UnsupportedEncodingException {
        this.downloadUrl = downloadUrl;
        this.baseDir = baseDir;
        if (!baseDir.endsWith("/")) {
            this.baseDir = baseDir + "/";
        }
        this.fileName = fileName;
        this.authorization = authorization;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        // A failed download is reported with no path.
        if (writeToStore() != 0) {
            callback.onComplete(null);
        }
    }
}
