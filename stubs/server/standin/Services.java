package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service catalogue: services by category as the caller's role may see them, each account's
 * home grid (saved by addgrsyyy, read by getGrszsyyy), its recently used services (from the
 * service access log the app sends), the search, the recommended services and the service
 * icons. Seeded from services.json. (The screen-use log that logEvent sends is Home's.)
 */
public class Services {

    public static final String MANAGEMENT = "/eusp-terminal-management/";
    public static final String COMMON = "/eusp-terminal-common-management/api/";
    private static final String ICONS = "/files/service-icon/";

    private final StandInServer server;
    private final JsonArray categories;
    /** Every service by its service_info_id, in catalogue order. */
    private final Map<String, JsonObject> byId = new LinkedHashMap<>();
    private final List<String> defaultHome = new ArrayList<>();
    private final List<String> recommended = new ArrayList<>();
    private final int recentSize;
    private final int homeSize;
    /** The home grid each account saved, by account name. */
    public final Map<String, List<String>> homes = new ConcurrentHashMap<>();
    /** Each account's used services, most recent first, by account name. */
    public final Map<String, List<String>> recent = new ConcurrentHashMap<>();
    /** Every service use the app logged: account name (or "") and the serviceId sent. */
    public final List<String[]> serviceLog = Collections.synchronizedList(new ArrayList<String[]>());

    Services(StandInServer server) {
        this.server = server;
        JsonObject seed = StandInServer.seed("services.json");
        categories = seed.getAsJsonArray("categories");
        for (JsonElement category : categories) {
            for (JsonElement service : category.getAsJsonObject().getAsJsonArray("service_infos")) {
                byId.put(Json.str(service.getAsJsonObject(), "service_info_id"), service.getAsJsonObject());
            }
        }
        for (JsonElement id : seed.getAsJsonArray("home")) {
            defaultHome.add(id.getAsString());
        }
        for (JsonElement id : seed.getAsJsonArray("recommend")) {
            recommended.add(id.getAsString());
        }
        recentSize = seed.get("recent_size").getAsInt();
        homeSize = seed.get("home_size").getAsInt();
        final byte[] icon = Base64.getDecoder().decode(Json.str(seed, "icon_png_base64"));

        server.gateway(MANAGEMENT + "api/v2/getServiceInfoDetailByTerminalRole", this::catalogue);
        server.gateway(MANAGEMENT + "syyysz/v2/getGrszsyyy", call -> {
            JsonObject account = viewer(call);
            List<String> ids = account == null ? null : homes.get(Json.str(account, "name"));
            return list(ids == null ? defaultHome : ids, account);
        });
        server.gateway(MANAGEMENT + "syyysz/v2/addgrsyyy", this::saveHome);
        server.gateway(MANAGEMENT + "fwjl/v2/grjqfwfwjl", call -> {
            JsonObject account = server.accounts.account(call);
            List<String> ids = recent.get(Json.str(account, "name"));
            return list(ids == null ? Collections.<String>emptyList() : ids, account);
        });
        server.gateway(MANAGEMENT + "api/v2/selectFroAppSearch", this::search);
        server.gateway(MANAGEMENT + "api/getRecommendService", call -> list(recommended, viewer(call)));
        server.gateway(COMMON + "addServiceAccessLog", this::logUse);
        for (String id : byId.keySet()) {
            server.route(ICONS + id + ".png", call -> icon);
        }
    }

    /**
     * The caller's account, or null for a caller that sends no login at all (the catalogue, the
     * default home grid and the search are open to guests). A login that is sent but unknown
     * fails as the gateway does.
     */
    private JsonObject viewer(Call call) throws StandInServer.Fail {
        if (call.param("loginToken").isEmpty() && call.param("login_token").isEmpty()
                && call.header("Authorization").isEmpty()) {
            return null;
        }
        return server.accounts.account(call);
    }

    /** Services restricted to some roles are shown only to accounts of one of those roles. */
    private boolean visible(JsonObject service, JsonObject account) {
        JsonArray roles = service.getAsJsonArray("roles");
        if (roles == null || roles.size() == 0) {
            return true;
        }
        String role = account == null ? "" : Json.str(account, "rylb");
        for (JsonElement allowed : roles) {
            if (allowed.getAsString().equals(role)) {
                return true;
            }
        }
        return false;
    }

    /** A service as the app receives it: its fields and the address of its icon. */
    private JsonObject answer(JsonObject service) {
        JsonObject copy = service.deepCopy();
        copy.remove("roles");
        copy.addProperty("app_icon_url", server.address() + ICONS + Json.str(service, "service_info_id") + ".png");
        return copy;
    }

    private JsonArray list(List<String> ids, JsonObject account) {
        JsonArray array = new JsonArray();
        for (String id : ids) {
            JsonObject service = byId.get(id);
            if (service != null && visible(service, account)) {
                array.add(answer(service));
            }
        }
        return array;
    }

    private Object catalogue(Call call) throws StandInServer.Fail {
        JsonObject account = viewer(call);
        JsonArray answer = new JsonArray();
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            JsonArray services = new JsonArray();
            for (JsonElement service : category.getAsJsonArray("service_infos")) {
                if (visible(service.getAsJsonObject(), account)) {
                    services.add(answer(service.getAsJsonObject()));
                }
            }
            if (services.size() > 0) {
                answer.add(Json.obj("service_type_name", Json.str(category, "service_type_name"),
                        "service_infos", services));
            }
        }
        return answer;
    }

    /** Saves the account's home grid in the order sent: known services it may see, at most homeSize. */
    private Object saveHome(Call call) throws StandInServer.Fail {
        JsonObject account = server.accounts.account(call);
        JsonElement sent = call.json.get("ids");
        if (sent == null || !sent.isJsonArray()) {
            throw new StandInServer.Fail("0", "参数错误");
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement id : sent.getAsJsonArray()) {
            JsonObject service = byId.get(id.getAsString());
            if (service == null || !visible(service, account)) {
                throw new StandInServer.Fail("0", "应用不存在：" + id.getAsString());
            }
            if (!ids.contains(id.getAsString())) {
                ids.add(id.getAsString());
            }
        }
        if (ids.size() > homeSize) {
            throw new StandInServer.Fail("0", "首页最多设置" + homeSize + "个应用");
        }
        homes.put(Json.str(account, "name"), ids);
        return null;
    }

    private Object search(Call call) throws StandInServer.Fail {
        String keyword = call.param("key_word").trim();
        if (keyword.isEmpty()) {
            throw new StandInServer.Fail("0", "请输入搜索关键字");
        }
        JsonObject account = viewer(call);
        List<String> found = new ArrayList<>();
        for (Map.Entry<String, JsonObject> entry : byId.entrySet()) {
            if (Json.str(entry.getValue(), "service_name").contains(keyword)) {
                found.add(entry.getKey());
            }
        }
        return list(found, account);
    }

    /**
     * Logs one use. A use of a catalogue service by a logged-in account moves that service to the
     * front of the account's recently used list.
     */
    private Object logUse(Call call) throws StandInServer.Fail {
        String serviceId = call.param("serviceId");
        if (serviceId.isEmpty()) {
            throw new StandInServer.Fail("0", "serviceId不能为空");
        }
        JsonObject account = viewer(call);
        String name = account == null ? "" : Json.str(account, "name");
        serviceLog.add(new String[]{name, serviceId});
        if (account != null && byId.containsKey(serviceId)) {
            List<String> used = recent.get(name);
            List<String> updated = used == null ? new ArrayList<String>() : new ArrayList<>(used);
            updated.remove(serviceId);
            updated.add(0, serviceId);
            while (updated.size() > recentSize) {
                updated.remove(updated.size() - 1);
            }
            recent.put(name, updated);
        }
        return null;
    }
}
