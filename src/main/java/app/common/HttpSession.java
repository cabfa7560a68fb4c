/*
 * Wraps one HttpURLConnection per instance: each constructor opens and connects a POST or GET
 * connection at once, and one request method per instance then writes the body, reads the reply
 * and stores it under apiName. Replies go to UserSession or to the default SharedPreferences. A
 * session cookie is passed between instances through the static UserSession.cookie field:
 * saveCookie captures it from a GetRandomNumber reply, and applyCookie sends it on the next
 * connection opened and then clears it. Failures show up as a false return, an empty response
 * string, or a message set in DataFetcher or ErrorInfo.
 */
package app.common;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lanmenix.qinghailigong.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.callback.StreamListener;
import app.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSession {

    private HttpURLConnection connection;
    private Context context;
    private StreamListener listener;
    private UserSession userSession;
    private String apiName;
    private boolean encrypted = false;

    /**
     * Keeps only the text before the first ";", so "SID=abc; Path=/" becomes "SID=abc". A header
     * with no ";" is kept whole.
     */
    private void saveCookie() {
        String cookie = this.connection.getHeaderField("set-cookie");
        if (cookie != null) {
            int end = cookie.indexOf(";");
            UserSession.cookie = end >= 0 ? cookie.substring(0, end) : cookie;
        }
    }

    /**
     * Every request made through this uses the same fixed base URL; only the path taken from
     * apiName changes.
     */
    private void connectGateway(String apiName) {
        openPost("https://api.example", apiName);
    }

    /**
     * Prepends "/" to the path when it is missing. A 5 s connect and a 60 s read timeout are set.
     * Exceptions are swallowed, which can leave connection null, and every request method then
     * returns false.
     */
    private void openPost(String baseUrl, String path) {
        try {
            String token = AppPrefs.getInstance().getToken();
            if (!path.startsWith("/")) {
                path = "/" + path;
            }
            // The full URL is passed through AppPrefs.route before it is opened. applyCookie must
            // come after this assignment, because it sets a header on the new connection, and
            // before connect, after which headers can no longer be added.
            this.connection = (HttpURLConnection) new URL(AppPrefs.getInstance().route(baseUrl + path)).openConnection();
            applyCookie();
            this.connection.setConnectTimeout(5000);
            this.connection.setReadTimeout(60000);
            this.connection.setRequestMethod("POST");
            this.connection.setRequestProperty("Authorization", token);
            // The encrypted field is read here, so constructors must set it before calling
            // openPost.
            if (encrypted) {
                connection.setRequestProperty("Transfer-Encrypt", "true");
            }
            this.connection.setDoOutput(true);
            this.connection.setDoInput(true);
            this.connection.setUseCaches(false);
            this.connection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same as openPost but sends a GET request: the URL is used exactly as given, and
     * output is not enabled.
     */
    private void openGet(String url) {
        try {
            String token = AppPrefs.getInstance().getToken();
            this.connection = (HttpURLConnection) new URL(AppPrefs.getInstance().route(url)).openConnection();
            applyCookie();
            this.connection.setConnectTimeout(5000);
            this.connection.setReadTimeout(60000);
            this.connection.setRequestMethod("GET");
            this.connection.setRequestProperty("Authorization", token);
            if (encrypted) {
                connection.setRequestProperty("Transfer-Encrypt", "true");
            }
            this.connection.setDoInput(true);
            this.connection.setUseCaches(false);
            this.connection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when there is no connection or any exception occurs; in that case it also
     * disconnects, logs the failure and shows a toast. A code other than 200 is only logged here.
     * For codes of 400 and above, getInputStream throws, so those responses take the error path.
     */
    private String readResponse() {
        if (this.connection == null) {
            return "";
        }
        try {
            int responseCode = this.connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Logger.log(apiName + " HTTP Error Code:" + responseCode);
            }
            InputStream inputStream = this.connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    bufferedReader.close();
                    return stringBuilder.toString();
                }
                // Lines are trimmed and joined with no separator, so "a\n  b" becomes "ab".
                stringBuilder.append(line.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.connection.disconnect();
            Logger.log(context.getString(R.string.can_not_connect_to_server));
            ToastUtil.showToast(context.getString(R.string.can_not_connect_to_server));
            return "";
        }
    }

    private void saveResponse(String response) {
        // The key is apiName, so each stored reply replaces the previous reply for that API. apply
        // writes the value in the background.
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString(apiName, response).apply();
    }

    /**
     * Sends the stored session cookie once, then clears it.
     */
    private void applyCookie() {
        String cookie = UserSession.cookie;
        if (cookie != null) {
            // Because the cookie is cleared after it is sent, request can capture a fresh cookie
            // from the next GetRandomNumber reply.
            this.connection.setRequestProperty("cookie", cookie);
            UserSession.cookie = null;
        }
    }

    /**
     * The body is encoded with the platform default charset. Write errors are only printed, so the
     * caller goes on to read the reply anyway.
     */
    private void writeBody(String body) {
        if (this.connection != null) {
            try {
                OutputStream outputStream = this.connection.getOutputStream();
                outputStream.write(body.getBytes());
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the raw reply to the listener in chunks of at most 1024 bytes. The same array is
     * reused for each chunk, so a listener must copy the first read bytes before returning.
     * Returns true at end of stream. It returns false when no listener is set (the stream is
     * closed unread) and on any exception, after disconnecting.
     */
    public boolean readStream(String body) {
        if (this.connection == null) {
            return false;
        }
        try {
            writeBody(body);
            InputStream inputStream = this.connection.getInputStream();
            byte[] bytes = new byte[1024];
            if (this.listener == null) {
                inputStream.close();
                return false;
            }
            while (true) {
                int read = inputStream.read(bytes);
                if (read == -1) {
                    inputStream.close();
                    return true;
                }
                this.listener.onData(bytes, read);
            }
        } catch (Exception e) {
            this.connection.disconnect();
            return false;
        }
    }

    public boolean requestToSession(String body) {
        return request(body, true);
    }

    /**
     * toSession picks where the raw response goes: UserSession when true, SharedPreferences when
     * false. DataFetcher is told the same choice. The result is true only when its code is "1".
     */
    public boolean request(String body, boolean toSession) {
        if (this.connection == null) {
            DataFetcher.setMessage(this.context.getString(R.string.can_not_connect_to_server));
            return false;
        }
        writeBody(body);
        String response = readResponse();
        Logger.log("read:" + response);
        // An empty string here covers both a missing reply and a failed read.
        if (response.equals("")) {
            DataFetcher.setMessage(this.context.getString(R.string.can_not_connect_to_server));
            return false;
        }
        // A cookie is captured only from a GetRandomNumber reply and only when none is waiting to
        // be sent, so a cookie not yet sent is not overwritten.
        if (apiName.equals("GetRandomNumber") && UserSession.cookie == null) {
            saveCookie();
        }
        DataFetcher dataFetcher;
        if (toSession) {
            this.userSession.saveValue(response);
            dataFetcher = new DataFetcher(this.context, this.apiName, true);
        } else {
            saveResponse(response);
            dataFetcher = new DataFetcher(this.context, this.apiName, false);
        }
        return dataFetcher.getCode().equals("1");
    }

    /**
     * The reply is decrypted with the key from LoginHelper and saved before parsing. An empty
     * reply clears ErrorInfo; an empty decrypted reply returns false and leaves ErrorInfo
     * unchanged. Example: {"code":"1"} sets code, then getString("message") throws; the exception
     * is caught and the result is still true.
     */
    public boolean requestJsonResult(String body) {
        boolean success = false;
        if (this.connection == null) {
            return false;
        }
        writeBody(body);
        String response = readResponse();
        String message = "";
        if (response.equals("")) {
            ErrorInfo.code = "";
            ErrorInfo.message = "";
            return false;
        }
        response = AesCrypto.decrypt(response, LoginHelper.getKey());
        Logger.log(this.connection.getURL() + "\n" + response);
        this.userSession.saveValue(response);
        String code = "";
        try {
            if (TextUtil.isEmpty(response)) {
                return false;
            }
            JSONObject jsonObject = new JSONObject(response);
            code = jsonObject.getString("code");
            message = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("1".equals(code)) {
            success = true;
        } else {
            // If parsing failed before the code was read, ErrorInfo.code is set to "".
            ErrorInfo.code = code;
            ErrorInfo.message = message;
        }
        return success;
    }

    /**
     * Saves the raw reply to UserSession without decrypting it or checking its code; any non-empty
     * reply returns true.
     */
    public boolean postAndStore(String body) {
        if (this.connection == null) {
            return false;
        }
        writeBody(body);
        String response = readResponse();
        Logger.log(response);
        if (response.equals("")) {
            return false;
        }
        this.userSession.saveValue(response);
        return true;
    }

    /**
     * Decrypts and saves the reply like requestJsonResult but does not read its code, so any
     * non-empty reply returns true.
     */
    public boolean requestEncrypted(String body) {
        if (this.connection == null) {
            return false;
        }
        writeBody(body);
        String response = readResponse();
        if (response.equals("")) {
            return false;
        }
        response = AesCrypto.decrypt(response, LoginHelper.getKey());
        Logger.log(this.connection.getURL() + "\n" + response);
        this.userSession.saveValue(response);
        return true;
    }

    public void setListener(StreamListener streamListener) {
        this.listener = streamListener;
    }

    /**
     * The connection is opened before context and apiName are set. Neither is read until a request
     * method runs, so this order works.
     */
    public HttpSession(Context context, String apiName) {
        connectGateway(apiName);
        this.context = context;
        this.apiName = apiName;
        this.userSession = new UserSession(context, apiName);
    }

    public HttpSession(Context context, String baseUrl, String apiName) {
        openPost(baseUrl, apiName);
        this.context = context;
        this.apiName = apiName;
        this.userSession = new UserSession(context, apiName);
    }

    public HttpSession(Context context, String baseUrl, String apiName, boolean isEncrypted) {
        // Set before openPost because openPost adds the Transfer-Encrypt header.
        this.encrypted = isEncrypted;
        openPost(baseUrl, apiName);
        this.context = context;
        this.apiName = apiName;
        this.userSession = new UserSession(context, apiName);
    }

    public HttpSession(Context context, String baseUrl, String apiName, String query) {
        // Unlike openPost, no "/" is inserted between base and apiName. The query is appended
        // after "?" only when it is non-empty.
        String url = baseUrl + apiName;
        if (query != null && !"".equals(query)) {
            url = url + "?" + query;
        }
        openGet(url);
        this.context = context;
        this.apiName = apiName;
        this.userSession = new UserSession(context, apiName);
    }

    public HttpSession(Context context, String baseUrl, String apiName, String query, boolean isEncrypted) {
        // Set before openGet so that the Transfer-Encrypt header is added.
        this.encrypted = isEncrypted;
        String url = baseUrl + apiName;
        if (query != null && !"".equals(query)) {
            url = url + "?" + query;
        }
        openGet(url);
        this.context = context;
        this.apiName = apiName;
        this.userSession = new UserSession(context, apiName);
    }
}
