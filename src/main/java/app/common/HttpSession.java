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

/**
 * The connection is opened in the constructor, so each instance serves exactly one request.
 */
public class HttpSession {

    private HttpURLConnection connection;
    private Context context;
    private StreamListener listener;
    private UserSession cookies;
    private String apiName;
    private boolean encrypted = false;

    /**
     * Keeps only the part before the first ";", dropping the attributes. For example, "SID=ab;
     * Path=/" is stored as "SID=ab".
     */
    private void saveCookie() {
        String cookie = this.connection.getHeaderField("set-cookie");
        if (cookie != null) {
            int end = cookie.indexOf(";");
            UserSession.cookie = end >= 0 ? cookie.substring(0, end) : cookie;
        }
    }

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
            this.connection = (HttpURLConnection) new URL(AppPrefs.getInstance().route(baseUrl + path)).openConnection();
            // Request properties must be set before connect(). After that, HttpURLConnection
            // rejects them.
            applyCookie();
            this.connection.setConnectTimeout(5000);
            this.connection.setReadTimeout(60000);
            this.connection.setRequestMethod("POST");
            this.connection.setRequestProperty("Authorization", token);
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
     * A status other than 200 is only logged here. getInputStream then throws for error statuses,
     * which lands in the catch and returns "". Lines are trimmed and joined with no separator, so
     * "{\n \"a\":1\n}" becomes "{\"a\":1}".
     */
    private String readResponse() {
        HttpURLConnection httpURLConnection = this.connection;
        if (httpURLConnection == null) {
            return "";
        }
        try {
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode != 200) {
                Logger.log(apiName + " HTTP Error Code:" + responseCode);
            }
            InputStream inputStream = this.connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    bufferedReader.close();
                    return stringBuilder.toString();
                }
                stringBuilder.append(readLine.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
            httpURLConnection.disconnect();
            Logger.log(context.getString(R.string.can_not_connect_to_server));
            ToastUtil.showToast(context.getString(R.string.can_not_connect_to_server));
            return "";
        }
    }

    private void saveResponse(String str) {
        // Stored under apiName in the default SharedPreferences, so a later response for the same
        // API overwrites it.
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString(apiName, str).apply();
    }

    /**
     * Sends the stored session cookie once, then clears it.
     */
    private void applyCookie() {
        String cookie = UserSession.cookie;
        if (cookie != null) {
            this.connection.setRequestProperty("cookie", cookie);
            UserSession.cookie = null;
        }
    }

    private void writeBody(String str) {
        if (this.connection != null) {
            try {
                OutputStream outputStream = this.connection.getOutputStream();
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                outputStream.write(str.getBytes());
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the body and then streams the response to the listener. With no listener set it
     * returns false after sending, without reading.
     */
    public boolean readStream(String str) {
        if (this.connection == null) {
            return false;
        }
        try {
            writeBody(str);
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
                // The same buffer is reused on every call. Only the first read bytes are valid,
                // and the listener must copy them before returning.
                this.listener.onData(bytes, read);
            }
        } catch (Exception e) {
            this.connection.disconnect();
            return false;
        }
    }

    public boolean requestDecrypted(String str) {
        return request(str, true);
    }

    /**
     * z picks where the raw response goes: UserSession when true, SharedPreferences when false.
     * DataFetcher is told the same choice. The result is true only when its code is "1".
     */
    public boolean request(String str, boolean z) {
        if (this.connection == null) {
            DataFetcher.showMessage(this.context.getString(R.string.can_not_connect_to_server));
            return false;
        }
        writeBody(str);
        str = readResponse();
        Logger.log("read:" + str);
        if (str.equals("")) {
            DataFetcher.showMessage(this.context.getString(R.string.can_not_connect_to_server));
            return false;
        }
        // Only the GetRandomNumber response captures a cookie, and only when none is pending.
        // applyCookie then sends it once.
        if (apiName.equals("GetRandomNumber") && UserSession.cookie == null) {
            saveCookie();
        }
        DataFetcher dataFetcher;
        if (z) {
            this.cookies.saveValue(str);
            dataFetcher = new DataFetcher(this.context, this.apiName, true);
        } else {
            saveResponse(str);
            dataFetcher = new DataFetcher(this.context, this.apiName, false);
        }
        return dataFetcher.getCode().equals("1");
    }

    /**
     * An empty response clears ErrorInfo. A failure code records code and message. If "code" is
     * missing, code stays "" and the call fails. If only "message" is missing, message is "".
     */
    public boolean requestJsonResult(String str) {
        HttpURLConnection httpURLConnection = this.connection;
        boolean z = false;
        if (httpURLConnection == null) {
            return false;
        }
        writeBody(str);
        str = readResponse();
        String str3 = "";
        if (str.equals(str3)) {
            ErrorInfo.code = str3;
            ErrorInfo.message = str3;
            return false;
        }
        str = AesCrypto.decrypt(str, LoginHelper.getKey());
        Logger.log(this.connection.getURL() + "\n" + str);
        this.cookies.saveValue(str);
        String str4 = "";
        try {
            if (TextUtil.isEmpty(str)) {
                // A decrypted result that is empty returns false without touching ErrorInfo.
                return false;
            }
            JSONObject jSONObject = new JSONObject(str);
            str4 = jSONObject.getString("code");
            str3 = jSONObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("1".equals(str4)) {
            z = true;
        } else {
            ErrorInfo.code = str4;
            ErrorInfo.message = str3;
        }
        return z;
    }

    public boolean postAndStore(String str) {
        if (this.connection == null) {
            return false;
        }
        writeBody(str);
        str = readResponse();
        Logger.log(str);
        if (str.equals("")) {
            return false;
        }
        // Stored as received, without decryption.
        this.cookies.saveValue(str);
        return true;
    }

    /**
     * Returns true for any non-empty response without checking its code.
     */
    public boolean requestEncrypted(String str) {
        if (this.connection == null) {
            return false;
        }
        writeBody(str);
        str = readResponse();
        if (str.equals("")) {
            return false;
        }
        str = AesCrypto.decrypt(str, LoginHelper.getKey());
        Logger.log(this.connection.getURL() + "\n" + str);
        this.cookies.saveValue(str);
        return true;
    }

    public void setListener(StreamListener streamListener) {
        this.listener = streamListener;
    }

    public HttpSession(Context context, String apiName) {
        connectGateway(apiName);
        this.context = context;
        this.apiName = apiName;
        this.cookies = new UserSession(context, apiName);
    }

    public HttpSession(Context context, String baseUrl, String apiName) {
        openPost(baseUrl, apiName);
        this.context = context;
        this.apiName = apiName;
        this.cookies = new UserSession(context, apiName);
    }

    public HttpSession(Context context, String baseUrl, String apiName, boolean isEncrypted) {
        // Must be set before openPost, which reads it to add Transfer-Encrypt.
        this.encrypted = isEncrypted;
        openPost(baseUrl, apiName);
        this.context = context;
        this.apiName = apiName;
        this.cookies = new UserSession(context, apiName);
    }

    public HttpSession(Context context, String baseUrl, String apiName, String nativeName) {
        // Unlike openPost, no "/" is inserted between base and apiName. The query is appended
        // after "?" only when nativeName is non-empty.
        String str2 = baseUrl + apiName;
        if (nativeName != null && !"".equals(nativeName)) {
            str2 = str2 + "?" + nativeName;
        }
        openGet(str2);
        this.context = context;
        this.apiName = apiName;
        this.cookies = new UserSession(context, apiName);
    }

    public HttpSession(Context context, String host, String apiName, String nativeName, boolean isEncrypted) {
        this.encrypted = isEncrypted;
        String str2 = host + apiName;
        if (nativeName != null && !"".equals(nativeName)) {
            str2 = str2 + "?" + nativeName;
        }
        openGet(str2);
        this.context = context;
        this.apiName = apiName;
        this.cookies = new UserSession(context, apiName);
    }
}
