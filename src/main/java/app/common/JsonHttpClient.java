/*
 * Sends one POST to a gateway path, decrypts the response with the key from LoginHelper, stores
 * the decrypted text in UserSession under the path, and turns the JSON "code" field into a
 * boolean. Connection or decryption failures set the shared DataFetcher message and return false
 * without storing anything. A code other than "1" also fills the static ErrorInfo fields for the
 * caller to read.
 */
package app.common;

import android.content.Context;

import com.lanmenix.qinghailigong.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.logging.Logger;

/**
 * Posts an encrypted JSON body to a gateway path and keeps the decrypted answer in UserSession
 * under that path, whatever its code.
 */
public class JsonHttpClient {
    private final Context context;
    private final String url;
    private final String path;
    private final boolean encrypted;

    public JsonHttpClient(Context context, String baseUrl, String path, boolean encrypted) {
        this.context = context;
        this.path = path;
        this.url = baseUrl + (path.startsWith("/") ? path : "/" + path);
        this.encrypted = encrypted;
    }

    /** True when the answer's code is "1". */
    public boolean send(String body) {
        String answer;
        try {
            // The URL is passed through AppPrefs.route before every connection, so the address
            // actually called can differ from url.
            HttpURLConnection connection = (HttpURLConnection) new URL(AppPrefs.getInstance().route(url)).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            connection.setRequestProperty("Authorization", AppPrefs.getInstance().getToken());
            // Only a header is added here; the body is written exactly as given, and the response
            // is decrypted below whether or not this flag is set.
            if (encrypted) {
                connection.setRequestProperty("Transfer-Encrypt", "true");
            }
            connection.setDoOutput(true);
            OutputStream output = connection.getOutputStream();
            output.write(body.getBytes("UTF-8"));
            output.close();
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            LoginHelper.copyStream(input, buffer);
            // A non-2xx status makes getInputStream throw, so it ends in the catch below like a
            // network error.
            answer = AesCrypto.decrypt(buffer.toString("UTF-8").trim(), LoginHelper.getKey());
        } catch (Exception e) {
            e.printStackTrace();
            DataFetcher.setMessage(context.getString(R.string.can_not_connect_to_server));
            return false;
        }
        Logger.log(url + "\n" + answer);
        // Saved before parsing, so a failure code or non-JSON text is stored too.
        new UserSession(context, path).saveValue(answer);
        try {
            JSONObject json = new JSONObject(answer);
            DataFetcher.setMessage(json.optString("message"));
            // optString turns both a numeric 1 and the string "1" into "1".
            if ("1".equals(json.optString("code"))) {
                return true;
            }
            // These static fields keep the last failure until the next one overwrites them.
            ErrorInfo.code = json.optString("code");
            ErrorInfo.message = json.optString("message");
            return false;
        } catch (JSONException e) {
            // Text that is not a JSON object returns false without setting the message or
            // ErrorInfo.
            return false;
        }
    }
}
