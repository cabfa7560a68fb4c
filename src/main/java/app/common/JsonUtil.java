package app.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values out of the JSON a page sends.
 */
public class JsonUtil {

    /** The value of key in the JSON object json, or "" when json is no object or has no such key. */
    public static String getJsonValue(String json, String key) {
        if (json == null) {
            return "";
        }
        try {
            JSONObject object = new JSONObject(json);
            if (object.isNull(key)) {
                return "";
            }
            return object.optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }
}
