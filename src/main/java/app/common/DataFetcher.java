package app.common;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads a stored answer {code, message, data}: from UserSession when fromSession is true, else
 * from the default SharedPreferences, both under the request's name. The last message read is
 * kept for showDefaultMessage.
 */
public class DataFetcher {
    private static String message = "";

    private JSONObject answer;

    public DataFetcher(Context context, String apiName, boolean fromSession) {
        String raw = fromSession ? new UserSession(context, apiName).getSavedValue()
                : PreferenceManager.getDefaultSharedPreferences(context).getString(apiName, "");
        try {
            answer = new JSONObject(raw);
            message = answer.optString("message", "");
        } catch (JSONException e) {
            answer = new JSONObject();
        }
    }

    public static void setMessage(String msg) {
        message = msg;
    }

    public static String getMessage() {
        return message;
    }

    public String getCode() {
        return answer.optString("code", "");
    }

    /** A field of data, or null when it is absent or null. */
    public String getValue(String label) {
        JSONObject data = answer.optJSONObject("data");
        if (data == null || data.isNull(label)) {
            return null;
        }
        return data.optString(label, "");
    }

    /** The rows of data's "List" (or of data itself when it is an array), one map a row. */
    public void loadList(ArrayList<HashMap<String, String>> list) {
        JSONArray rows = answer.optJSONArray("data");
        if (rows == null) {
            JSONObject data = answer.optJSONObject("data");
            rows = data == null ? null : data.optJSONArray("List");
        }
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row == null) {
                continue;
            }
            HashMap<String, String> item = new HashMap<>();
            Iterator<String> keys = row.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                item.put(key, row.isNull(key) ? "" : row.optString(key));
            }
            list.add(item);
        }
    }
}
