package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * The gateway paths of the Mine tab and account security: the personal overview (getGrxxpz),
 * password change and check, security questions, mail and phone binding with captchas, login
 * records, version history and the push unbinding of a campus card. Passwords, mail and phone live
 * in the accounts' own objects (server.accounts); the rest is seeded from mine.json.
 */
public class Mine {

    static final String CENTER = "/eusp-terminal-user-center/grxxpz/";
    static final String PUSH = "/eusp-terminal-message/message-terminal-campusno/";

    private static final Pattern MAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final long RESEND_MILLIS = 60_000;

    private final StandInServer server;
    private final Random random = new Random();

    /** The question bank: bh (id) and mbwt (text). */
    public final JsonArray questions;
    /** Each account's security answers by name: items of mbxbh (question id) and mbda (answer). */
    public final Map<String, JsonArray> answers = new ConcurrentHashMap<>();
    /** The captcha last sent to each mail address or phone number. */
    public final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** Which account asked for each captcha, and when. */
    private final Map<String, String> captchaOwners = new ConcurrentHashMap<>();
    private final Map<String, Long> captchaTimes = new ConcurrentHashMap<>();
    /** Each account's login records by name, newest first. */
    public final Map<String, JsonArray> loginRecords = new ConcurrentHashMap<>();
    /** Every terminal version, newest first. */
    public final JsonArray versions;

    Mine(StandInServer server) {
        this.server = server;
        JsonObject seed = StandInServer.seed("mine.json");
        questions = seed.getAsJsonArray("questions");
        versions = seed.getAsJsonArray("versions");
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("answers").entrySet()) {
            answers.put(entry.getKey(), entry.getValue().getAsJsonArray());
        }
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("loginRecords").entrySet()) {
            loginRecords.put(entry.getKey(), entry.getValue().getAsJsonArray());
        }

        StandInServer.Route login = server.routeAt("/tpi" + Accounts.USER + "login");
        server.route("/tpi" + Accounts.USER + "login", call -> recordLogin(call, login.handle(call)));

        server.gateway(CENTER + "getGrxxpz", call -> overview(account(call)));
        server.gateway(CENTER + "loginRecord", call -> {
            JsonArray records = loginRecords.get(name(account(call)));
            return records == null ? new JsonArray() : records;
        });
        server.gateway(CENTER + "setPassWord", this::setPassword);
        server.gateway(CENTER + "checkNowPwd", call -> {
            checkPassword(account(call), call.param("nowPsd"));
            return null;
        });
        server.gateway(CENTER + "questionList", call -> {
            account(call);
            return questions;
        });
        server.gateway(CENTER + "setSecurityAnswer", this::setAnswers);
        server.gateway(CENTER + "sendMailCaptcha", call -> {
            String mail = call.param("mail");
            if (!MAIL.matcher(mail).matches()) {
                throw new StandInServer.Fail("0", "邮箱格式不正确");
            }
            return sendCaptcha(account(call), mail);
        });
        server.gateway(CENTER + "bindMail",
                call -> bind(call, "dzxx", call.param("mail"), call.param("mailCaptcha"), "邮箱"));
        server.gateway(CENTER + "sendPhoneCaptcha", call -> {
            String phone = call.param("phone");
            if (!PHONE.matcher(phone).matches()) {
                throw new StandInServer.Fail("0", "手机号格式不正确");
            }
            return sendCaptcha(account(call), phone);
        });
        server.gateway(CENTER + "bindPhone",
                call -> bind(call, "yddh", call.param("phone"), call.param("phoneCaptcha"), "手机号"));
        server.gateway("/eusp-terminal-common-management/ent-tterminal-version/getLastTerminalVersion",
                this::lastVersions);
        server.gateway(PUSH + "unbindTerminalCampusNo", call -> {
            // The binding that bindTerminalCampusNo (Home) made for this card and device.
            if (!server.home.bindings.remove(ownCampusNo(call), call.param("registration_id"))) {
                throw new StandInServer.Fail("0", "该设备未绑定");
            }
            return null;
        });
    }

    private JsonObject account(Call call) throws StandInServer.Fail {
        return server.accounts.account(call);
    }

    private static String name(JsonObject account) {
        return Json.str(account, "name");
    }

    /** The personal overview: phone, mail, first security question and who the account is. */
    JsonObject overview(JsonObject account) {
        JsonArray own = answers.get(name(account));
        String question = "";
        if (own != null && own.size() > 0) {
            question = questionText(Json.str(own.get(0).getAsJsonObject(), "mbxbh"));
        }
        return Json.obj("xm", Json.str(account, "xm"), "xykh", Json.str(account, "xykh"),
                "rylb", Json.str(account, "rylb"), "sjh", Json.str(account, "yddh"),
                "xwyx", Json.str(account, "dzxx"), "mbwt", question);
    }

    private String questionText(String id) {
        for (JsonElement question : questions) {
            if (id.equals(Json.str(question.getAsJsonObject(), "bh"))) {
                return Json.str(question.getAsJsonObject(), "mbwt");
            }
        }
        return "";
    }

    private static void checkPassword(JsonObject account, String password) throws StandInServer.Fail {
        if (!Json.str(account, "pwd").equals(password)) {
            throw new StandInServer.Fail("0", "当前密码不正确");
        }
    }

    private Object setPassword(Call call) throws StandInServer.Fail {
        JsonObject account = account(call);
        String password = call.param("psd");
        checkPassword(account, call.param("nowPsd"));
        if (!password.equals(call.param("confirmPsd"))) {
            throw new StandInServer.Fail("0", "两次输入的新密码不一致");
        }
        if (password.length() < 6 || password.length() > 20) {
            throw new StandInServer.Fail("0", "新密码长度应为6到20位");
        }
        if (password.equals(Json.str(account, "pwd"))) {
            throw new StandInServer.Fail("0", "新密码不能与原密码相同");
        }
        account.addProperty("pwd", password);
        return null;
    }

    /**
     * Three different questions of the bank, each answered. Replacing answers already set needs
     * the current password; setting them the first time takes it when given.
     */
    private Object setAnswers(Call call) throws StandInServer.Fail {
        JsonObject account = account(call);
        String password = call.param("now_pwd");
        if (answers.containsKey(name(account)) || !password.isEmpty()) {
            checkPassword(account, password);
        }
        JsonArray given = call.json.has("mbda") && call.json.get("mbda").isJsonArray()
                ? call.json.getAsJsonArray("mbda") : new JsonArray();
        Set<String> ids = new HashSet<>();
        JsonArray saved = new JsonArray();
        for (JsonElement element : given) {
            JsonObject item = element.getAsJsonObject();
            String id = Json.str(item, "mbxbh");
            String answer = Json.str(item, "mbda").trim();
            if (questionText(id).isEmpty() || answer.isEmpty() || !ids.add(id)) {
                throw new StandInServer.Fail("0", "请选择三个不同的密保问题并填写答案");
            }
            saved.add(Json.obj("mbxbh", id, "mbda", answer));
        }
        if (saved.size() != 3) {
            throw new StandInServer.Fail("0", "请选择三个不同的密保问题并填写答案");
        }
        answers.put(name(account), saved);
        return null;
    }

    private Object sendCaptcha(JsonObject account, String target) throws StandInServer.Fail {
        Long last = captchaTimes.get(target);
        if (last != null && System.currentTimeMillis() - last < RESEND_MILLIS
                && name(account).equals(captchaOwners.get(target))) {
            throw new StandInServer.Fail("0", "验证码已发送，请稍后再试");
        }
        String captcha = String.valueOf(100000 + random.nextInt(900000));
        captchas.put(target, captcha);
        captchaOwners.put(target, name(account));
        captchaTimes.put(target, System.currentTimeMillis());
        return null;
    }

    /**
     * Binds a mail or phone (field of the account) with the captcha sent to it. Changing one
     * already bound needs the current password; a first binding takes it when given.
     */
    private Object bind(Call call, String field, String target, String captcha, String what)
            throws StandInServer.Fail {
        JsonObject account = account(call);
        String password = call.param("nowPsd");
        if (!Json.str(account, field).isEmpty() || !password.isEmpty()) {
            checkPassword(account, password);
        }
        if (captcha.isEmpty() || !captcha.equals(captchas.get(target))
                || !name(account).equals(captchaOwners.get(target))) {
            throw new StandInServer.Fail("0", "验证码错误");
        }
        for (JsonObject other : server.accounts.byName.values()) {
            if (other != account && target.equals(Json.str(other, field))) {
                throw new StandInServer.Fail("0", "该" + what + "已被其他账号绑定");
            }
        }
        account.addProperty(field, target);
        captchas.remove(target);
        captchaOwners.remove(target);
        captchaTimes.remove(target);
        return null;
    }

    private Object lastVersions(Call call) {
        String terminal = call.param("terminalId");
        int count;
        try {
            count = Integer.parseInt(call.param("count"));
        } catch (NumberFormatException e) {
            count = Integer.MAX_VALUE;
        }
        JsonArray found = new JsonArray();
        for (JsonElement version : Json.where(versions, "terminalId", terminal)) {
            if (found.size() >= count) {
                break;
            }
            found.add(version);
        }
        return found;
    }

    /** The campus card number of the request, which must be the caller's own. */
    private String ownCampusNo(Call call) throws StandInServer.Fail {
        JsonObject account = account(call);
        String campusNo = call.param("compus_no");
        if (!campusNo.equals(Json.str(account, "xykh"))) {
            throw new StandInServer.Fail("0", "学号与当前账号不符");
        }
        return campusNo;
    }

    /** Adds a record to the account's login records when the login answer is a success. */
    private Object recordLogin(Call call, Object answer) {
        if (answer instanceof JsonObject && "1".equals(Json.str((JsonObject) answer, "code"))) {
            String type = "2".equals(call.param("app_os")) ? "Android客户端" : "移动客户端";
            String device = call.header("User-Agent");
            JsonObject record = Json.obj("login_type", type,
                    "login_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                    "login_device", device.isEmpty() ? "未知设备" : device,
                    // The server listens on the loopback address only, so that is every caller's.
                    "login_ip", InetAddress.getLoopbackAddress().getHostAddress());
            JsonArray records = new JsonArray();
            records.add(record);
            JsonArray earlier = loginRecords.get(call.param("name"));
            if (earlier != null) {
                records.addAll(earlier);
            }
            loginRecords.put(call.param("name"), records);
        }
        return answer;
    }
}
