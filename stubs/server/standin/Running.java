package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The running server (.../app_running/api/): a run started with initiation gets a trace id; add
 * uploads its points and summary; record totals a card's runs of a year by month; Trsearch
 * answers a trace's points. Answers are plain {code, msg, data} with code "0" for success.
 * Seeded from running.json (runs dated by days before today, points as "lng,lat").
 */
public class Running {

    public static final String API = "/app_running/api/";

    private final StandInServer server;
    /** Every trace by its id, in the order started: cardId, and once uploaded the run's fields. */
    public final Map<String, JsonObject> traces = new LinkedHashMap<>();
    private int nextTraceId;

    Running(StandInServer server) {
        this.server = server;
        for (JsonElement element : StandInServer.seed("running.json").getAsJsonArray("runs")) {
            JsonObject seed = element.getAsJsonObject();
            JsonObject run = seed.deepCopy();
            LocalDate date = LocalDate.now().minusDays(seed.get("daysAgo").getAsLong());
            run.remove("daysAgo");
            run.addProperty("pbsj", date.toString());
            long start = date.atTime(LocalTime.parse(Json.str(seed, "kssj")))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            JsonArray points = new JsonArray();
            for (JsonElement location : seed.getAsJsonArray("points")) {
                points.add(Json.obj("location", location.getAsString(),
                        "locatetime", String.valueOf(start + points.size() * 5000L)));
            }
            run.add("points", points);
            traces.put(Json.str(run, "trid"), run);
            nextTraceId = Math.max(nextTraceId, Integer.parseInt(Json.str(run, "trid")) + 1);
        }
        route("initiation", this::initiation);
        route("add", this::add);
        route("record", call -> record(call.param("cardId"), call.param("year")));
        route("Trsearch", this::trsearch);
    }

    private interface Handler {
        Object handle(Call call) throws Answer;
    }

    /** A path answering {code "0", msg, data}, or the failure a handler throws. */
    private void route(String name, Handler handler) {
        server.route(API + name, call -> {
            try {
                return Json.obj("code", "0", "msg", "成功", "data", handler.handle(call));
            } catch (Answer failure) {
                return failure.body;
            }
        });
    }

    private static JsonObject failure(String message) {
        return Json.obj("code", "1", "msg", message, "data", null);
    }

    /** The card must belong to an account. */
    private boolean knownCard(String cardId) {
        for (JsonObject account : server.accounts.byName.values()) {
            if (!cardId.isEmpty() && cardId.equals(Json.str(account, "xykh"))) {
                return true;
            }
        }
        return false;
    }

    private synchronized Object initiation(Call call) throws Answer {
        String cardId = call.param("cardId");
        if (!knownCard(cardId)) {
            throw new Answer(failure("卡号不存在"));
        }
        String trid = String.valueOf(nextTraceId++);
        traces.put(trid, Json.obj("trid", trid, "cardId", cardId));
        return Json.obj("trid", trid);
    }

    /**
     * A trace's upload: its summary fields (pbsj date, kssj start, jssj end, pbsc duration "m.ss",
     * pjps pace "m.ss" per km, lc km, kll, bs) and points (a JSON array of {location "lng,lat",
     * locatetime ms}). An upload again for the same trace replaces the earlier one.
     */
    private synchronized Object add(Call call) throws Answer {
        JsonObject trace = traces.get(call.param("trid"));
        if (trace == null || !Json.str(trace, "cardId").equals(call.param("cardId"))) {
            throw new Answer(failure("轨迹不存在"));
        }
        JsonArray points;
        try {
            points = JsonParser.parseString(call.param("points")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Answer(failure("轨迹点格式错误"));
        }
        if (points.size() == 0) {
            throw new Answer(failure("轨迹点为空"));
        }
        for (String key : new String[]{"pbsj", "kssj", "jssj", "pbsc", "pjps", "lc", "kll", "bs"}) {
            trace.addProperty(key, call.param(key));
        }
        trace.add("points", points);
        return Json.obj("trid", Json.str(trace, "trid"), "counts", points.size());
    }

    /** Totals and month lists of a card's uploaded runs in a year, the latest month first. */
    public synchronized JsonObject record(String cardId, String year) {
        BigDecimal totalKm = BigDecimal.ZERO;
        BigDecimal totalMinutes = BigDecimal.ZERO;
        int count = 0;
        TreeMap<Integer, List<JsonObject>> months = new TreeMap<>();
        for (JsonObject run : traces.values()) {
            String date = Json.str(run, "pbsj");
            if (!run.has("points") || !cardId.equals(Json.str(run, "cardId")) || !date.startsWith(year + "-")) {
                continue;
            }
            months.computeIfAbsent(-LocalDate.parse(date).getMonthValue(), m -> new ArrayList<>()).add(run);
            totalKm = totalKm.add(kilometres(run));
            totalMinutes = totalMinutes.add(minutes(Json.str(run, "pbsc")));
            count++;
        }
        JsonArray monthRecord = new JsonArray();
        for (Map.Entry<Integer, List<JsonObject>> month : months.entrySet()) {
            BigDecimal km = BigDecimal.ZERO;
            BigDecimal time = BigDecimal.ZERO;
            JsonArray list = new JsonArray();
            for (JsonObject run : month.getValue()) {
                km = km.add(kilometres(run));
                time = time.add(minutes(Json.str(run, "pbsc")));
                list.add(Json.obj("trid", Json.str(run, "trid"), "pbsj", Json.str(run, "pbsj"),
                        "kssj", Json.str(run, "kssj"), "lc", plain(kilometres(run)),
                        "pbsc", clock(Json.str(run, "pbsc")), "pjpsS", clock(Json.str(run, "pjps")),
                        "kll", Json.str(run, "kll").isEmpty() ? "0" : Json.str(run, "kll")));
            }
            monthRecord.add(Json.obj("YF", String.valueOf(-month.getKey()), "KM", plain(km),
                    "ZCS", String.valueOf(month.getValue().size()), "ZSC", plain(time), "list", list));
        }
        BigDecimal average = count == 0 ? BigDecimal.ZERO
                : totalKm.divide(BigDecimal.valueOf(count), 2, RoundingMode.HALF_UP);
        return Json.obj("totalKm", plain(totalKm), "totalFrequency", String.valueOf(count),
                "totalTime", plain(totalMinutes), "averageKm", plain(average), "monthRecord", monthRecord);
    }

    /** A trace's points, a page at a time, as the AMap track service lists them. */
    private synchronized Object trsearch(Call call) throws Answer {
        JsonObject trace = traces.get(call.param("trid"));
        if (trace == null || !trace.has("points")) {
            throw new Answer(failure("轨迹不存在"));
        }
        JsonArray points = trace.getAsJsonArray("points");
        int page = call.param("page").isEmpty() ? 1 : Integer.parseInt(call.param("page"));
        int size = call.param("pagesize").isEmpty() ? 100 : Integer.parseInt(call.param("pagesize"));
        JsonArray pagePoints = new JsonArray();
        for (int i = (page - 1) * size; i < points.size() && i < page * size; i++) {
            pagePoints.add(points.get(i));
        }
        JsonObject track = Json.obj("trid", Json.str(trace, "trid"), "counts", points.size(),
                "distance", kilometres(trace).multiply(BigDecimal.valueOf(1000)).intValue(),
                "points", pagePoints);
        JsonArray tracks = new JsonArray();
        tracks.add(track);
        return Json.obj("counts", 1, "tracks", tracks);
    }

    /** The run's distance: what the app measured, else the length of its points. */
    private static BigDecimal kilometres(JsonObject run) {
        String lc = Json.str(run, "lc");
        if (!lc.isEmpty()) {
            return new BigDecimal(lc);
        }
        double metres = 0;
        JsonArray points = run.getAsJsonArray("points");
        for (int i = 1; i < points.size(); i++) {
            metres += distance(Json.str(points.get(i - 1).getAsJsonObject(), "location"),
                    Json.str(points.get(i).getAsJsonObject(), "location"));
        }
        return BigDecimal.valueOf(metres / 1000).setScale(2, RoundingMode.HALF_UP);
    }

    /** Great-circle distance in metres between two "lng,lat" points. */
    static double distance(String from, String to) {
        String[] a = from.split(",");
        String[] b = to.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(a[1]));
        double lat2 = Math.toRadians(Double.parseDouble(b[1]));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(b[0]) - Double.parseDouble(a[0]));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    /** "m.ss" (minutes and seconds) as minutes. */
    private static BigDecimal minutes(String minuteSecond) {
        if (minuteSecond.isEmpty()) {
            return BigDecimal.ZERO;
        }
        String[] parts = minuteSecond.split("\\.");
        int seconds = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        return new BigDecimal(parts[0]).add(BigDecimal.valueOf(seconds).divide(BigDecimal.valueOf(60), 2, RoundingMode.HALF_UP));
    }

    /** "m.ss" shown as m'ss". */
    private static String clock(String minuteSecond) {
        if (minuteSecond.isEmpty()) {
            return "0'00\"";
        }
        return minuteSecond.replace('.', '\'') + (minuteSecond.contains(".") ? "\"" : "'00\"");
    }

    private static String plain(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** Ends a route with a failure answer (plain JSON with HTTP 200, as the running server answers). */
    static class Answer extends Exception {
        final JsonObject body;

        Answer(JsonObject body) {
            super(Json.str(body, "msg"));
            this.body = body;
        }
    }
}
