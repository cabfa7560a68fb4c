package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The points of the run under way, kept on the device until the running server has them, so a
 * run survives the app being closed. One trace at a time: a point of another trace starts afresh.
 */
public class TraceStore {

    private static final String PREFS = "TraceStore";
    private static TraceStore instance;

    private TraceStore() {
    }

    public static synchronized TraceStore getInstance() {
        if (instance == null) {
            instance = new TraceStore();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Adds one fix of the trace, with the run's summary as it stands at that fix: date, start and
     * now (HH:mm), duration and pace ("m.ss"), distance (km), calories and steps.
     */
    public synchronized void savePoint(Context context, String traceId, String latitude, String longitude,
                                       String time, String date, String startTime, String endTime,
                                       String duration, String pace, String distance, String calorie,
                                       String steps) {
        SharedPreferences prefs = prefs(context);
        JSONArray points;
        try {
            points = traceId.equals(prefs.getString("trid", null))
                    ? new JSONArray(prefs.getString("points", "[]")) : new JSONArray();
            points.put(new JSONObject().put("location", longitude + "," + latitude).put("locatetime", time));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        prefs.edit()
                .putString("trid", traceId)
                .putString("points", points.toString())
                .putString("pbsj", date)
                .putString("kssj", startTime)
                .putString("jssj", endTime)
                .putString("pbsc", duration)
                .putString("pjps", pace)
                .putString("lc", distance)
                .putString("kll", calorie)
                .putString("bs", steps)
                .commit();
    }

    /** The id of the trace kept, or "" when none is waiting. */
    public synchronized String loadTraceId(Context context) {
        return prefs(context).getString("trid", "");
    }

    /**
     * The body of the running server's add for the trace: card, trace id, the summary and the
     * points as a JSON array. "" when the store holds no point of that trace.
     */
    public synchronized String buildTraceData(Context context, String cardId, String traceId) {
        SharedPreferences prefs = prefs(context);
        if (traceId == null || !traceId.equals(prefs.getString("trid", null))) {
            return "";
        }
        StringBuilder body = new StringBuilder();
        body.append("cardId=").append(Uri.encode(cardId)).append("&trid=").append(Uri.encode(traceId));
        for (String key : new String[]{"pbsj", "kssj", "jssj", "pbsc", "pjps", "lc", "kll", "bs", "points"}) {
            body.append('&').append(key).append('=').append(Uri.encode(prefs.getString(key, "")));
        }
        return body.toString();
    }

    /** Forgets the trace once the server has it. */
    public synchronized void clearTrace(Context context) {
        prefs(context).edit().clear().commit();
    }
}
