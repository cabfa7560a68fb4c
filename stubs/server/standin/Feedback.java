package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The feedback service (…/web_app/ and …/tcxt_web_app/): complaints and suggestions ("spit
 * messages") with their handling and rating, the bus service orders, and who handles what.
 * Seeded from feedback.json. Bodies are the JSON objects RequestBuilder writes; answers are plain
 * {code, message, data}, lists as data {AllRecSum, List}.
 */
public class Feedback {

    private static final String[] BASES = {"/web_app/", "/tcxt_web_app/"};

    private final Accounts accounts;
    private final JsonArray categories;
    /** Handler's account number to the categories they handle. */
    private final Map<String, List<String>> handlers = new HashMap<>();
    /** Newest last. */
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private int serial;

    Feedback(StandInServer server) {
        this.accounts = server.accounts;
        JsonObject seed = StandInServer.seed("feedback.json");
        categories = seed.getAsJsonArray("categories");
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("handlers").entrySet()) {
            List<String> handled = new ArrayList<>();
            for (JsonElement category : entry.getValue().getAsJsonArray()) {
                handled.add(category.getAsString());
            }
            handlers.put(entry.getKey(), handled);
        }
        for (JsonElement message : seed.getAsJsonArray("messages")) {
            messages.add(message.getAsJsonObject());
        }
        for (JsonElement order : seed.getAsJsonArray("orders")) {
            orders.add(order.getAsJsonObject());
        }
        serial = messages.size();
        for (String base : BASES) {
            server.legacy(base + "GetSpitMessageCategory", call -> categories);
            server.legacy(base + "InsertSpitMessage", this::insert);
            server.legacy(base + "GetSpitMessages", this::published);
            server.legacy(base + "GetPendingSpitMessages", this::received);
            server.legacy(base + "querySpitMessageByCondition", this::search);
            server.legacy(base + "QueryPublishedSpitMessage", this::publishedDetail);
            server.legacy(base + "QueryReceivedSpitMessage", this::receivedDetail);
            server.legacy(base + "DealSpitMessage", this::deal);
            server.legacy(base + "EvaluateSpitMessage", this::evaluate);
            server.legacy(base + "GetBusOrder", this::busOrders);
            server.legacy(base + "CompleteBusOrder", this::completeOrder);
            server.legacy(base + "EvaluateBusOrder", this::evaluateOrder);
            server.legacy(base + "IsDealPerson", call -> Json.obj("IsDealPerson",
                    handlers.containsKey(call.param("AccNum")) ? "1" : "0"));
        }
    }

    // ---- spit messages ----

    private synchronized Object insert(Call call) throws StandInServer.Fail {
        String categoryId = call.param("MessageCategoryID");
        if (categoryName(categoryId) == null) {
            throw new StandInServer.Fail("0", "请选择类别");
        }
        String content = call.param("Content");
        if ("-1".equals(content)) {
            content = "";
        }
        JsonArray pics = new JsonArray();
        String picsText = call.param("Pics");
        if (!picsText.isEmpty()) {
            for (JsonElement pic : JsonParser.parseString(picsText).getAsJsonArray()) {
                pics.add(Json.obj("Pic", Json.str(pic.getAsJsonObject(), "Pics")));
            }
        }
        if (pics.size() > 3) {
            throw new StandInServer.Fail("0", "最多上传3张图片");
        }
        String voice = call.param("Voice");
        if ("0".equals(voice)) {
            voice = "";
        }
        if (content.isEmpty() && pics.size() == 0 && voice.isEmpty()) {
            throw new StandInServer.Fail("0", "反馈内容不能为空");
        }
        boolean anonymous = "0".equals(call.param("IsAnonymous"));
        // An anonymous message is hidden from its handler, not from its writer: a logged-in
        // writer still finds it under their own messages.
        String publisher = call.param("AccNum");
        if (publisher.isEmpty() || "-1".equals(publisher)) {
            if (!anonymous) {
                throw new StandInServer.Fail("0", "请先登录");
            }
            publisher = callerAccNum(call);
        }
        serial++;
        JsonObject message = Json.obj(
                "MessageNum", String.format(Locale.ROOT, "FK%04d", serial),
                "MessageType", "1".equals(call.param("MessageType")) ? "1" : "2",
                "MessageCategoryID", categoryId,
                "Publisher", publisher,
                "IsAnonymous", anonymous ? "0" : "1",
                "Content", content,
                "Pics", pics,
                "Voice", voice,
                "CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()),
                "DoneFlag", "0", "DoneContent", "", "ScoreFlag", "0", "Score", "", "ScoreContent", "");
        messages.add(message);
        return Json.obj("MessageNum", Json.str(message, "MessageNum"));
    }

    private synchronized Object published(Call call) throws StandInServer.Fail {
        String accNum = accNum(call);
        String type = call.param("MessageType");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : newestFirst()) {
            if (accNum.equals(Json.str(message, "Publisher")) && type.equals(Json.str(message, "MessageType"))) {
                found.add(message);
            }
        }
        return page(found, call);
    }

    private synchronized Object received(Call call) throws StandInServer.Fail {
        String accNum = accNum(call);
        if (!handlers.containsKey(accNum)) {
            throw new StandInServer.Fail("0", "您不是意见处理人");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : newestFirst()) {
            if (handles(accNum, message)) {
                found.add(message);
            }
        }
        return page(found, call);
    }

    private synchronized Object search(Call call) throws StandInServer.Fail {
        String accNum = accNum(call);
        String condition = call.param("Condition").trim();
        if (condition.isEmpty()) {
            throw new StandInServer.Fail("0", "请输入搜索内容");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : newestFirst()) {
            boolean mine = accNum.equals(Json.str(message, "Publisher")) || handles(accNum, message);
            String text = Json.str(message, "Content") + " " + Json.str(message, "DoneContent") + " "
                    + categoryName(Json.str(message, "MessageCategoryID"));
            if (mine && text.contains(condition)) {
                found.add(message);
            }
        }
        return page(found, call);
    }

    private synchronized Object publishedDetail(Call call) throws StandInServer.Fail {
        JsonObject message = message(call);
        if (!accNum(call).equals(Json.str(message, "Publisher"))) {
            throw new StandInServer.Fail("0", "没有找到该意见");
        }
        return detail(message);
    }

    private synchronized Object receivedDetail(Call call) throws StandInServer.Fail {
        JsonObject message = message(call);
        if (!handles(accNum(call), message)) {
            throw new StandInServer.Fail("0", "没有找到该意见");
        }
        JsonObject detail = detail(message);
        JsonObject publisher = "1".equals(Json.str(message, "IsAnonymous"))
                ? accountByAccNum(Json.str(message, "Publisher")) : null;
        detail.addProperty("PublishPercode", publisher == null ? null : Json.str(publisher, "xykh"));
        detail.addProperty("PublishAccname", publisher == null ? null : Json.str(publisher, "xm"));
        detail.addProperty("PublishDepname", publisher == null ? null : Json.str(publisher, "rylb"));
        detail.addProperty("PublishPhonenum", publisher == null ? null : Json.str(publisher, "yddh"));
        return detail;
    }

    private synchronized Object deal(Call call) throws StandInServer.Fail {
        JsonObject message = message(call);
        if (!handles(accNum(call), message)) {
            throw new StandInServer.Fail("0", "您不能处理该意见");
        }
        String reply = call.param("DoneContent").trim();
        if (reply.isEmpty()) {
            throw new StandInServer.Fail("0", "请输入处理意见");
        }
        if ("1".equals(Json.str(message, "ScoreFlag"))) {
            throw new StandInServer.Fail("0", "该意见已评价，不能再处理");
        }
        message.addProperty("DoneFlag", "1");
        message.addProperty("DoneContent", reply);
        return null;
    }

    private synchronized Object evaluate(Call call) throws StandInServer.Fail {
        JsonObject message = message(call);
        // the request names no account: the writer is known by the login the app sends
        String caller = Json.str(accounts.account(call), "etong_acc_no");
        if (!caller.equals(Json.str(message, "Publisher"))) {
            throw new StandInServer.Fail("0", "只能评价自己的意见");
        }
        String score = score(call.param("Score"));
        if (!"1".equals(Json.str(message, "DoneFlag"))) {
            throw new StandInServer.Fail("0", "该意见尚未处理，不能评价");
        }
        if ("1".equals(Json.str(message, "ScoreFlag"))) {
            throw new StandInServer.Fail("0", "该意见已评价");
        }
        message.addProperty("ScoreFlag", "1");
        message.addProperty("Score", score);
        message.addProperty("ScoreContent", call.param("ScoreContent"));
        return null;
    }

    private JsonObject detail(JsonObject message) {
        boolean done = "1".equals(Json.str(message, "DoneFlag"));
        boolean scored = "1".equals(Json.str(message, "ScoreFlag"));
        JsonArray pics = message.has("Pics") ? message.getAsJsonArray("Pics") : new JsonArray();
        String voice = Json.str(message, "Voice");
        return Json.obj(
                "MessageNum", Json.str(message, "MessageNum"),
                "IsAnonymous", Json.str(message, "IsAnonymous"),
                "MessageCategoryName", categoryName(Json.str(message, "MessageCategoryID")),
                "Content", Json.str(message, "Content"),
                "Pics", pics.size() == 0 ? null : pics,
                "Voice", voice.isEmpty() ? null : voice,
                "CanBeEvaluated", done && !scored ? "1" : "0",
                "ScoreFlag", scored ? "1" : "0",
                "Score", Json.str(message, "Score"),
                "ScoreContent", Json.str(message, "ScoreContent"),
                "DoneFlag", done ? "1" : "0",
                "DoneContent", Json.str(message, "DoneContent"));
    }

    private JsonObject row(JsonObject message) {
        return Json.obj(
                "MessageNum", Json.str(message, "MessageNum"),
                "MessageType", Json.str(message, "MessageType"),
                "MessageCategoryName", categoryName(Json.str(message, "MessageCategoryID")),
                "Content", Json.str(message, "Content"),
                "CreateTime", Json.str(message, "CreateTime"),
                "DoneFlag", Json.str(message, "DoneFlag"),
                "DoneContent", Json.str(message, "DoneContent"),
                "ScoreFlag", Json.str(message, "ScoreFlag"),
                "Score", Json.str(message, "Score"));
    }

    private boolean handles(String accNum, JsonObject message) {
        List<String> handled = handlers.get(accNum);
        return handled != null && handled.contains(Json.str(message, "MessageCategoryID"));
    }

    private JsonObject message(Call call) throws StandInServer.Fail {
        String number = call.param("MessageNum");
        for (JsonObject message : messages) {
            if (number.equals(Json.str(message, "MessageNum"))) {
                return message;
            }
        }
        throw new StandInServer.Fail("0", "没有找到该意见");
    }

    private List<JsonObject> newestFirst() {
        List<JsonObject> list = new ArrayList<>(messages);
        list.sort((a, b) -> Json.str(b, "CreateTime").compareTo(Json.str(a, "CreateTime")));
        return list;
    }

    private String categoryName(String id) {
        for (JsonElement category : categories) {
            if (id.equals(Json.str(category.getAsJsonObject(), "MessageCategoryID"))) {
                return Json.str(category.getAsJsonObject(), "MessageCategoryName");
            }
        }
        return null;
    }

    // ---- bus orders ----

    private synchronized Object busOrders(Call call) throws StandInServer.Fail {
        String accNum = accNum(call);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : orders) {
            if (accNum.equals(Json.str(order, "AccNum"))) {
                found.add(order);
            }
        }
        found.sort((a, b) -> Json.str(b, "Time").compareTo(Json.str(a, "Time")));
        return page(found, call);
    }

    private synchronized Object completeOrder(Call call) throws StandInServer.Fail {
        JsonObject order = order(call);
        if (!"1".equals(Json.str(order, "Status"))) {
            throw new StandInServer.Fail("0", "该订单不在进行中，不能完成");
        }
        order.addProperty("Status", "2");
        return null;
    }

    private synchronized Object evaluateOrder(Call call) throws StandInServer.Fail {
        JsonObject order = order(call);
        String mark = score(call.param("Mark"));
        if ("3".equals(Json.str(order, "Status"))) {
            throw new StandInServer.Fail("0", "该订单已评价");
        }
        if (!"2".equals(Json.str(order, "Status"))) {
            throw new StandInServer.Fail("0", "订单完成后才能评价");
        }
        order.addProperty("Status", "3");
        order.addProperty("Mark", mark);
        order.addProperty("EvaluateContent", call.param("EvaluateContent"));
        return null;
    }

    private JsonObject order(Call call) throws StandInServer.Fail {
        String accNum = accNum(call);
        String number = call.param("OrderNum");
        for (JsonObject order : orders) {
            if (number.equals(Json.str(order, "OrderNum")) && accNum.equals(Json.str(order, "AccNum"))) {
                return order;
            }
        }
        throw new StandInServer.Fail("0", "没有找到该订单");
    }

    private JsonObject orderRow(JsonObject order) {
        JsonObject row = order.deepCopy();
        row.remove("AccNum");
        String status = Json.str(order, "Status");
        row.addProperty("IsCanEvaluate", "2".equals(status) ? "1" : "0");
        row.addProperty("IsShowCompleteBtn", "1".equals(status) ? "1" : "0");
        return row;
    }

    // ---- shared ----

    /** Rows PageStart to PageEnd (1-based, inclusive; 0 reads as 1) of the list. */
    private JsonObject page(List<JsonObject> found, Call call) {
        int start = Math.max(1, number(call.param("PageStart"), 1));
        int end = Math.min(found.size(), number(call.param("PageEnd"), found.size()));
        JsonArray list = new JsonArray();
        for (int i = start; i <= end; i++) {
            JsonObject item = found.get(i - 1);
            list.add(item.has("OrderNum") ? orderRow(item) : row(item));
        }
        return Json.obj("AllRecSum", String.valueOf(found.size()), "List", list);
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String score(String score) throws StandInServer.Fail {
        if (!score.matches("[1-4]")) {
            throw new StandInServer.Fail("0", "请选择满意度");
        }
        return score;
    }

    private static String accNum(Call call) throws StandInServer.Fail {
        String accNum = call.param("AccNum");
        if (accNum.isEmpty() || "-1".equals(accNum)) {
            throw new StandInServer.Fail("0", "请先登录");
        }
        return accNum;
    }

    /** The account number of the logged-in caller, or "" when the request carries no login. */
    private String callerAccNum(Call call) {
        try {
            return Json.str(accounts.account(call), "etong_acc_no");
        } catch (StandInServer.Fail notLoggedIn) {
            return "";
        }
    }

    private JsonObject accountByAccNum(String accNum) {
        for (JsonObject account : accounts.byName.values()) {
            if (accNum.equals(Json.str(account, "etong_acc_no"))) {
                return account;
            }
        }
        return null;
    }
}
