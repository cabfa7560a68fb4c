package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accounts, their sessions and tickets: the gateway's app-user paths and the legacy random number.
 * Seeded from accounts.json (name, pwd and the profile userInfo answers).
 */
public class Accounts {

    public static final String USER = "/eusp-unify-terminal/app-user/";

    /** Every account by its login name. */
    public final Map<String, JsonObject> byName = new ConcurrentHashMap<>();
    /** login_token and gateway_token to the account's name. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Service tickets issued by getSt, to the account's name. */
    public final Map<String, String> tickets = new ConcurrentHashMap<>();
    /** The random number issued to each legacy session cookie. */
    public final Map<String, String> randoms = new ConcurrentHashMap<>();

    Accounts(StandInServer server) {
        for (JsonElement element : StandInServer.seed("accounts.json").getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            byName.put(Json.str(account, "name"), account);
        }
        server.gateway(USER + "login", this::login);
        server.gateway(USER + "userInfo", call -> profile(account(call)));
        server.gateway(USER + "logout", call -> {
            account(call);
            sessions.remove(call.param("loginToken"));
            return null;
        });
        server.gateway(USER + "getSt", call -> {
            JsonObject account = account(call);
            String ticket = "ST-" + UUID.randomUUID();
            tickets.put(ticket, Json.str(account, "name"));
            return ticket;
        });
        server.gateway(USER + "getGatewayToken", call -> {
            JsonObject account = account(call);
            String token = UUID.randomUUID().toString();
            sessions.put(token, Json.str(account, "name"));
            return token;
        });
        server.route("/GetRandomNumber", call -> {
            String sid = "SID=" + UUID.randomUUID();
            String random = String.valueOf(100000 + (int) (Math.random() * 900000));
            randoms.put(sid, random);
            call.setCookie(sid);
            return Json.obj("code", "1", "message", "成功", "data", Json.obj("Random", random));
        });
    }

    private Object login(Call call) throws StandInServer.Fail {
        JsonObject account = byName.get(call.param("name"));
        if (account == null || !Json.str(account, "pwd").equals(call.param("pwd"))) {
            throw new StandInServer.Fail("0", "用户名或密码错误");
        }
        if ("1".equals(Json.str(account, "must_reset"))) {
            String resetToken = UUID.randomUUID().toString();
            sessions.put(resetToken, Json.str(account, "name"));
            throw new StandInServer.Fail("2", "密码已过期，请重置密码", Json.obj("reset_pwd_token", resetToken));
        }
        String loginToken = UUID.randomUUID().toString();
        String gatewayToken = UUID.randomUUID().toString();
        sessions.put(loginToken, Json.str(account, "name"));
        sessions.put(gatewayToken, Json.str(account, "name"));
        return Json.obj("login_token", loginToken, "gateway_token", gatewayToken,
                "need_conf_security", Json.str(account, "need_conf_security"));
    }

    /** What userInfo answers: the account without its password. */
    public JsonObject profile(JsonObject account) {
        JsonObject profile = account.deepCopy();
        profile.remove("pwd");
        profile.remove("must_reset");
        return profile;
    }

    /**
     * The account a request speaks for: by its loginToken parameter, else by its Authorization
     * header (the gateway token). Fails with the gateway's expired-login code otherwise.
     */
    public JsonObject account(Call call) throws StandInServer.Fail {
        String name = sessions.get(call.param("loginToken"));
        if (name == null) {
            name = sessions.get(call.param("login_token"));
        }
        if (name == null) {
            name = sessions.get(call.header("Authorization"));
        }
        if (name == null) {
            throw new StandInServer.Fail("100041", "登录已失效，请重新登录");
        }
        return byName.get(name);
    }
}
