/*
 * Registers the home-tab gateway and plain routes on the StandInServer in its constructor and
 * answers most of them with parts of home.json. Push bindings, profiles and event codes are kept
 * only in the maps and list below. resetPwd removes the reset token from server.accounts.sessions
 * and puts it back when the new password is rejected, so the token can be used again.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The start page, login follow-ups, Main and the home tab: static resources, banners, news, the
 * important-update notice, the terminal version and its APK, push binding, password reset, and the
 * profile and use logs that the app sends. Seeded from home.json; the banner and title pictures
 * are one small picture of its own, served at this server's address.
 */
public class Home {
    private static final String COMMON = "/eusp-terminal-common-management/";

    private final JsonObject seed = StandInServer.seed("home.json");
    /** Campus card number to push registration id. */
    public final Map<String, String> bindings = new ConcurrentHashMap<>();
    /** Profiles the app sent with addUserInfo, by campus card number. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Event codes the app logged, in order. */
    public final List<String> events = new ArrayList<>();

    Home(StandInServer server) {
        byte[] picture = Base64.getDecoder().decode(Json.str(seed, "picture_png_base64"));
        for (JsonElement banner : seed.getAsJsonObject("indexStatic").getAsJsonArray("static_banner")) {
            servePicture(server, banner.getAsJsonObject(), "url", picture);
        }
        for (JsonElement banner : seed.getAsJsonObject("resources").getAsJsonArray("home_banner")) {
            servePicture(server, banner.getAsJsonObject(), "resources_url_str", picture);
        }
        server.gateway("/eusp-unify-terminal/static-resourcre/indexStatic", call -> seed.get("indexStatic"));
        server.gateway("/eusp-terminal-resource/resources-config/getByResourcesId", call -> {
            JsonElement banners = seed.getAsJsonObject("resources").get(call.param("resourcesId"));
            if (banners == null) {
                throw new StandInServer.Fail("0", "资源不存在");
            }
            return banners;
        });
        server.gateway("/eusp-terminal-message/news/get", call -> page(seed.getAsJsonArray(call.param("key")),
                Integer.parseInt(call.param("page")), 10));
        server.gateway(COMMON + "zdgxtx/getNewZdgxtx", call -> seed.get("notice"));
        server.gateway(COMMON + "api/getTerminalVersion", call -> {
            JsonObject version = seed.getAsJsonObject("version").deepCopy();
            // apkSize is the length of the short text that apk() builds, a few bytes, not the size
            // of a real APK package, which is a ZIP archive. The download route serves that same
            // text.
            byte[] apk = apk(version);
            version.addProperty("apkSize", String.valueOf(apk.length));
            version.addProperty("apkUrl", URLEncoder.encode("https://ecard.campus.example/download/"
                    + Json.str(version, "apkName"), "UTF-8"));
            return version;
        });
        server.route("/download/" + Json.str(seed.getAsJsonObject("version"), "apkName"),
                call -> apk(seed.getAsJsonObject("version")));
        server.gateway("/eusp-terminal-message/message-terminal-campusno/bindTerminalCampusNo", call -> {
            server.accounts.account(call);
            if (call.param("compus_no").isEmpty() || call.param("registration_id").isEmpty()) {
                throw new StandInServer.Fail("0", "校园卡号或设备号为空");
            }
            bindings.put(call.param("compus_no"), call.param("registration_id"));
            return null;
        });
        server.gateway("/eusp-unify-terminal/app-user/resetPwd", call -> {
            String name = server.accounts.sessions.remove(call.param("reset_pwd_token"));
            if (name == null) {
                throw new StandInServer.Fail("0", "重置凭证无效");
            }
            if (call.param("pwd").length() < 6 || !call.param("pwd").equals(call.param("pwd2"))) {
                server.accounts.sessions.put(call.param("reset_pwd_token"), name);
                throw new StandInServer.Fail("0", "两次输入的密码不一致或少于6位");
            }
            JsonObject account = server.accounts.byName.get(name);
            account.addProperty("pwd", call.param("pwd"));
            account.remove("must_reset");
            return null;
        });
        server.gateway(COMMON + "api/addUserInfo", call -> {
            server.accounts.account(call);
            users.put(call.param("campusNo"), call.json);
            return null;
        });
        server.gateway(COMMON + "api/addEventLog", call -> {
            synchronized (events) {
                events.add(call.param("eventCode"));
            }
            return null;
        });
        server.route("/campusPagesapi/index/datalist", call -> {
            int page = Integer.parseInt(call.param("page"));
            int limit = Integer.parseInt(call.param("limit"));
            JsonArray all = seed.getAsJsonObject("datalist").getAsJsonArray(call.param("channel"));
            if (all == null) {
                return Json.obj("code", 0, "msg", "栏目不存在", "time", System.currentTimeMillis() / 1000);
            }
            int last = Math.max(1, (all.size() + limit - 1) / limit);
            return Json.obj("code", 1, "msg", "ok", "time", System.currentTimeMillis() / 1000, "data",
                    Json.obj("total", all.size(), "per_page", String.valueOf(limit), "current_page", page,
                            "last_page", last, "data", page(all, page, limit)));
        });
    }

    /** Serves the picture at the banner's path and points the banner at this server's address. */
    private static void servePicture(StandInServer server, JsonObject banner, String key, byte[] picture) {
        String path = Json.str(banner, key);
        server.route(path, call -> picture);
        banner.addProperty(key, server.address() + path);
    }

    /** The items of one page, counted from 1. */
    static JsonArray page(JsonArray all, int page, int size) {
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; all != null && i < all.size() && i < page * size; i++) {
            items.add(all.get(i));
        }
        return items;
    }

    /** The APK file of a version: its bytes stand for the package. */
    private static byte[] apk(JsonObject version) {
        return ("APK " + Json.str(version, "versionCode")).getBytes(StandardCharsets.UTF_8);
    }
}
