/*
 * Keeps the message-centre data of messages.json in memory and answers four gateway paths for the
 * caller's account. Messages are matched to the account by comparing its xykh with their
 * campus_card. An is_read of "2" counts as unread, and hadRead sets it to "1". Each handler is
 * synchronized on this object, so a read and a count never interleave.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The message centre: categories, each account's messages, read and unread. Seeded from
 * messages.json. Reading a message (hadRead) makes it read, so the unread counts of
 * messageStatus and of the category list drop.
 */
public class Messages {

    public static final String COLLECT = "/eusp-terminal-message/message-collect/";

    private final StandInServer server;
    private final JsonArray categories;
    /** Every message; each names its account (campus_card) and category (app_id). */
    public final JsonArray messages;

    Messages(StandInServer server) {
        this.server = server;
        JsonObject seed = StandInServer.seed("messages.json");
        categories = seed.getAsJsonArray("categories");
        messages = seed.getAsJsonArray("messages");
        server.gateway(COLLECT + "messageStatus", this::status);
        server.gateway(COLLECT + "getMessageTypeList", this::typeList);
        server.gateway(COLLECT + "pageFront", this::page);
        server.gateway(COLLECT + "hadRead", this::read);
    }

    private List<JsonObject> mine(JsonObject account) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : messages) {
            JsonObject message = element.getAsJsonObject();
            if (Json.str(account, "xykh").equals(Json.str(message, "campus_card"))) {
                found.add(message);
            }
        }
        return found;
    }

    private static boolean unread(JsonObject message) {
        return "2".equals(Json.str(message, "is_read"));
    }

    private synchronized Object status(Call call) throws StandInServer.Fail {
        int unread = 0;
        int unhandled = 0;
        for (JsonObject message : mine(server.accounts.account(call))) {
            if ("1".equals(Json.str(message, "message_type")) && unread(message)) {
                unread++;
            }
            if ("2".equals(Json.str(message, "message_type")) && "1".equals(Json.str(message, "handle_status"))) {
                unhandled++;
            }
        }
        return Json.obj("no_read_msg_count", unread, "no_handle_msg_count", unhandled);
    }

    /** The categories of one message type, each with its unread count and its latest message. */
    private synchronized Object typeList(Call call) throws StandInServer.Fail {
        List<JsonObject> mine = mine(server.accounts.account(call));
        JsonArray list = new JsonArray();
        for (JsonElement element : Json.where(categories, "messageType", call.param("messageType"))) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            int unread = 0;
            JsonObject latest = null;
            for (JsonObject message : mine) {
                if (!Json.str(category, "message_type").equals(Json.str(message, "app_id"))) {
                    continue;
                }
                if (unread(message)) {
                    unread++;
                }
                if (latest == null || Json.str(message, "create_time").compareTo(Json.str(latest, "create_time")) > 0) {
                    latest = message;
                }
            }
            category.addProperty("red_count", String.valueOf(unread));
            category.addProperty("first_title", latest == null ? "" : Json.str(latest, "message_title"));
            category.add("firstpush_time", latest == null ? JsonNull.INSTANCE : latest.get("create_time"));
            list.add(category);
        }
        return list;
    }

    /** One page of the caller's messages of a category, in the order asked for. */
    private synchronized Object page(Call call) throws StandInServer.Fail {
        JsonObject account = server.accounts.account(call);
        if (!Json.str(account, "xykh").equals(call.param("campus_card"))) {
            throw new StandInServer.Fail("0", "无权查看该卡号的消息");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : mine(account)) {
            if (Json.str(message, "app_id").equals(call.param("app_id"))
                    && Json.str(message, "message_type").equals(call.param("message_type"))) {
                found.add(message);
            }
        }
        String orders = call.param("orders");
        if (!orders.isEmpty()) {
            for (JsonElement element : JsonParser.parseString(orders).getAsJsonArray()) {
                JsonObject order = element.getAsJsonObject();
                String column = Json.str(order, "column");
                Comparator<JsonObject> by = Comparator.comparing(message -> Json.str(message, column));
                found.sort(order.get("asc").getAsBoolean() ? by : by.reversed());
            }
        }
        int current = Math.max(1, Integer.parseInt(call.param("current")));
        int size = Math.max(1, Integer.parseInt(call.param("size")));
        JsonArray records = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(found.size(), current * size); i++) {
            records.add(found.get(i).deepCopy());
        }
        return Json.obj("records", records, "total", found.size(), "size", size, "current", current,
                "pages", (found.size() + size - 1) / size);
    }

    private synchronized Object read(Call call) throws StandInServer.Fail {
        for (JsonObject message : mine(server.accounts.account(call))) {
            if (Json.str(message, "collet_id").equals(call.param("colletId"))) {
                message.addProperty("is_read", "1");
                return null;
            }
        }
        throw new StandInServer.Fail("0", "消息不存在");
    }
}
