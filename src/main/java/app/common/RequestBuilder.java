package app.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request bodies of the legacy named API (card, pay, feedback and bus order services): plain JSON
 * objects whose keys are the API's parameter names.
 */
public class RequestBuilder {

    /**
     * Puts keys and values into a JSON object, each value matched to its key by position.
     */
    private static String json(String[] keys, Object... values) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (int i = 0; i < keys.length; i++) {
                jsonObject.put(keys[i], values[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
