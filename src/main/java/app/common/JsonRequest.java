/*
 * Each call starts its own thread and builds a query string from params. It routes the full URL
 * through AppPrefs and reads the body only for HTTP 200. It then posts exactly one callback to the
 * main looper, whether the request succeeded or threw.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A GET of a JSON API with its parameters in the query, on a worker thread; the callback gets the
 * HTTP status, its message and the body on the main thread (an empty body when it failed).
 */
public class JsonRequest {

    public interface JsonCallback {
        void onResult(int code, String msg, String data);
    }

    public static void request(Context context, final String url, final Map<String, Object> params, final JsonCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the connection fails before a status is read, the callback gets -1 and the
                // exception text.
                int code = -1;
                String msg = "";
                String data = "";
                try {
                    StringBuilder query = new StringBuilder();
                    for (Map.Entry<String, Object> param : params.entrySet()) {
                        // Pairs follow the map's iteration order: {a=1, b="x y"} gives
                        // "?a=1&b=x+y". The "?" is added unconditionally, so url must not already
                        // carry a query.
                        query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                                .append("=").append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(AppPrefs.getInstance().route(url + query)).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(60000);
                    code = connection.getResponseCode();
                    msg = connection.getResponseMessage();
                    // For any other status the callback still gets the real code and message, but
                    // data stays "".
                    if (code == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        LoginHelper.copyStream(connection.getInputStream(), body);
                        data = body.toString("UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // String.valueOf turns a null exception message into "null"; code keeps any
                    // status read before the throw.
                    msg = String.valueOf(e.getMessage());
                }
                // Final copies are needed because the anonymous Runnable can only capture final
                // locals.
                final int status = code;
                final String message = msg;
                final String body = data;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(status, message, body);
                    }
                });
            }
        }).start();
    }
}
