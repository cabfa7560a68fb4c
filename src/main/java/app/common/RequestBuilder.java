/*
 * Turns request parameters into the strings sent to the servers, either as URL-encoded form text
 * through buildForm or as JSON object text through buildJson. A builder that passes encrypt=true
 * gets back Base64 AES text from AesCrypto under LoginHelper.getKey(); one that passes false, and
 * every builder going through json(), returns readable text. The pay and transfer builders swap
 * the PIN for payPasswordDigest before placing it, using the same random string they also send as
 * its own field. No state is kept between calls; each call builds a new string.
 */
package app.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static builders for request bodies and query strings. Each builder's key order decides the order
 * of pairs in form output, and each value is matched to its key by position. The legacy named API
 * (card, pay, feedback and bus order services) takes plain JSON objects whose keys are the API's
 * parameter names.
 */
public class RequestBuilder {

    /**
     * The account whose handler role IsDealPerson checks.
     */
    public static String buildAccountParam(String accNum) {
        // Plain JSON such as {"AccNum":"2019001"}; json() never encrypts, so the account number
        // goes out as readable text.
        return json(new String[]{"AccNum"}, accNum);
    }

    /**
     * The person whose card holder's info GetAccInfoByPercode answers.
     */
    public static String buildPersonQuery(String perCode) {
        return json(new String[]{"PerCode"}, perCode);
    }

    public static String buildRefundmentAuth() {
        // The value comes from ApiConstants.TERMINAL_TYPE, so the body is {"Terminal":"1"}, with
        // the value as a string rather than a number.
        return json(new String[]{"Terminal"}, ApiConstants.TERMINAL_TYPE);
    }

    /**
     * Puts keys and values into a plain (unencrypted) JSON object, each value matched to its key by
     * position.
     */
    private static String json(String[] keys, Object... values) {
        // Arrays.asList wraps the varargs array as the value list. A call with fewer values than
        // keys throws IndexOutOfBoundsException from values.get in buildJson, which catches only
        // JSONException.
        return buildJson(false, keys, Arrays.asList(values));
    }

    // ---- feedback (spit messages) ----

    /**
     * pics is the JSON array text of {"Pics": base64}; voice is base64 or "0" for none; content
     * is "-1" for none; anonymous is "0" when anonymous; accNum is "-1" when anonymous.
     */
    public static String buildInsertSpitMessage(String messageType, String categoryId, String pics, String voice,
                                                String content, String anonymous, String accNum) {
        // Values go in as given, so the sentinels "0" and "-1" are JSON strings, and pics stays a
        // string holding array text rather than becoming a nested array.
        return json(new String[]{"MessageType", "MessageCategoryID", "Pics", "Voice", "Content", "IsAnonymous", "AccNum"},
                messageType, categoryId, pics, voice, content, anonymous, accNum);
    }

    public static String queryPublishedSpitMessage(String messageNum, String accNum) {
        return json(new String[]{"MessageNum", "AccNum"}, messageNum, accNum);
    }

    public static String getSpitMessages(String messageType, String accNum, String pageStart, String pageEnd,
                                         String allRecSum) {
        return json(new String[]{"MessageType", "AccNum", "PageStart", "PageEnd", "AllRecSum"},
                messageType, accNum, pageStart, pageEnd, allRecSum);
    }

    public static String getPendingSpitMessages(String accNum, String pageStart, String pageEnd, String allRecSum) {
        return json(new String[]{"AccNum", "PageStart", "PageEnd", "AllRecSum"}, accNum, pageStart, pageEnd, allRecSum);
    }

    public static String querySpitMessageByCondition(String accNum, String condition, String pageStart,
                                                     String pageEnd, String allRecSum) {
        return json(new String[]{"AccNum", "Condition", "PageStart", "PageEnd", "AllRecSum"},
                accNum, condition, pageStart, pageEnd, allRecSum);
    }

    public static String evaluateSpitMessage(String messageNum, String score, String scoreContent) {
        return json(new String[]{"MessageNum", "Score", "ScoreContent"}, messageNum, score, scoreContent);
    }

    public static String buildQueryMessage(String messageNum, String accNum) {
        return json(new String[]{"MessageNum", "AccNum"}, messageNum, accNum);
    }

    public static String buildDealMessage(String messageNum, String accNum, String doneContent) {
        return json(new String[]{"MessageNum", "AccNum", "DoneContent"}, messageNum, accNum, doneContent);
    }

    // ---- bus orders ----

    public static String buildBusOrderQuery(String accNum, String pageStart, String pageEnd) {
        return json(new String[]{"AccNum", "PageStart", "PageEnd"}, accNum, pageStart, pageEnd);
    }

    public static String buildCompleteOrder(String accNum, String orderNum) {
        return json(new String[]{"AccNum", "OrderNum"}, accNum, orderNum);
    }

    public static String buildEvaluateOrder(String accNum, String orderNum, String mark, String evaluateContent) {
        return json(new String[]{"AccNum", "OrderNum", "Mark", "EvaluateContent"}, accNum, orderNum, mark,
                evaluateContent);
    }

    // ---- scan to pay and transfer ----

    /** GetRandomNumber: no parameters; the answer's cookie goes with the next request. */
    public static String buildRandomNumberRequest() {
        // With no keys, buildJson's loop does nothing and the result is the plain text {}.
        return json(new String[]{});
    }

    /** QRPay: pays the order from the card's wallet; the PIN goes as payPasswordDigest. */
    public static String buildQrPayRequest(String accNum, String orderNum, String cardAccNum, String password,
                                           String random) {
        // The same random string feeds both the digest and the Random field, so the two always
        // agree within one body.
        return json(new String[]{"AccNum", "OrderNum", "CardAccNum", "Password", "Random"},
                accNum, orderNum, cardAccNum, payPasswordDigest(password, random), random);
    }

    /** GetOrderByNum: the order and the wallet of the card that would pay it. */
    public static String buildOrderQuery(String accNum, String orderNum, String cardAccNum) {
        return json(new String[]{"AccNum", "OrderNum", "CardAccNum"}, accNum, orderNum, cardAccNum);
    }

    /** QRTransfer: money (yuan) from the card's wallet to the payee's wallet. */
    public static String buildQRTransferRequest(String accNum, String cardAccNum, String walletNum, String toAccNum,
                                                String toWalletNum, String password, String money, String random) {
        // Money and the wallet numbers pass through unchanged as strings. Only the PIN is
        // replaced, and its digest sits sixth so that it lines up with the Password key.
        return json(new String[]{"AccNum", "CardAccNum", "WalletNum", "ToAccNum", "ToWalletNum", "Password",
                        "Money", "Random"},
                accNum, cardAccNum, walletNum, toAccNum, toWalletNum, payPasswordDigest(password, random), money,
                random);
    }

    /** GetQRTransferWallet: the account's wallets that can transfer. */
    public static String buildTransferWalletRequest(String accNum) {
        return json(new String[]{"AccNum"}, accNum);
    }

    /** The pay PIN as sent: MD5 (hex) of the PIN followed by the one-time random number. */
    private static String payPasswordDigest(String password, String random) {
        // Each of MD5's 16 bytes becomes two lowercase hex digits, giving 32 characters. %02x adds
        // 256 to a negative byte, so -1 gives "ff" and 10 gives "0a".
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((password + random).getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the PIN field is sent as an empty string; the request itself is still
            // built.
            return "";
        }
    }

    public static String buildPhone(String phone) {
        // The plain form for phone "138 0000" is phone=138+0000, and AesCrypto then turns that
        // into Base64.
        return buildForm(true, new String[]{"phone"}, phone);
    }

    public static String buildVersionRequest(int terminalId) {
        String[] keys = {"terminalId"};
        List<Object> values = new ArrayList<>();
        // Added as an Integer, so the JSON holds a number, for example {"terminalId":3}, while the
        // form builders send every value as text.
        values.add(terminalId);
        return buildJson(true, keys, values);
    }

    public static String buildTerminalCount(String terminalId, String count) {
        return buildForm(true, new String[]{"terminalId", "count"}, terminalId, count);
    }

    public static String buildLogin(int appOs, String name, String pwd) {
        String[] keys = {"app_os", "name", "pwd"};
        List<Object> values = new ArrayList<>();
        values.add(appOs);
        values.add(name);
        values.add(pwd);
        return buildJson(true, keys, values);
    }

    public static String buildLogoutParams(String loginToken) {
        return buildForm(true, new String[]{"loginToken"}, loginToken);
    }

    public static String buildSetPasswordParams(String nowPsd, String psd, String confirmPsd) {
        return buildForm(true, new String[]{"nowPsd", "psd", "confirmPsd"}, nowPsd, psd, confirmPsd);
    }

    public static String buildHadReadParams(String collectId) {
        return buildForm(true, new String[]{"colletId"}, collectId);
    }

    public static String resetPasswordJson(String pwd, String pwd2, String resetPwdToken) {
        String[] keys = {"pwd", "pwd2", "reset_pwd_token"};
        List<Object> values = new ArrayList<>();
        values.add(pwd);
        values.add(pwd2);
        values.add(resetPwdToken);
        return buildJson(true, keys, values);
    }

    public static String buildQrcodeLogin(String loginToken, String qrcodeToken) {
        String[] keys = {"app_os", "login_token", "qrcode_token"};
        List<Object> values = new ArrayList<>();
        // app_os is always 2 here, while buildLogin takes it from the caller.
        values.add(2);
        values.add(loginToken);
        values.add(qrcodeToken);
        return buildJson(true, keys, values);
    }

    public static String buildAppSearchRequest(String keyWord, String terminalId, String loginToken) {
        String[] keys = {"key_word", "terminal_id", "login_token"};
        List<Object> values = new ArrayList<>();
        values.add(keyWord);
        values.add(terminalId);
        values.add(loginToken);
        return buildJson(true, keys, values);
    }

    /**
     * Each map becomes one object in the array under key, with now_pwd beside it, for example
     * {"items":[{"id":"7"}],"now_pwd":"x"}. An empty list still sends an empty array.
     */
    public static String arrayWithPasswordJson(String key, ArrayList<HashMap<String, String>> items, String nowPwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (HashMap<String, String> item : items) {
                jsonArray.put(new JSONObject(item));
            }
            jsonObject.put(key, jsonArray);
            jsonObject.put("now_pwd", nowPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always encrypted; unlike buildJson there is no plain option.
        return AesCrypto.encrypt(jsonObject.toString(), LoginHelper.getKey());
    }

    public static String buildUnbindRequest(String campusNo, String registrationId, int terminal) {
        String[] keys = {"compus_no", "registration_id", "terminal"};
        List<Object> values = new ArrayList<>();
        values.add(campusNo);
        values.add(registrationId);
        // terminal is an int, so it lands as a JSON number beside the two strings.
        values.add(terminal);
        return buildJson(true, keys, values);
    }

    public static String encrypt(String text) {
        return AesCrypto.encrypt(text, LoginHelper.getKey());
    }

    public static String serviceAccessParams(String appVersionCode, String campusNo, String ipAddress, String serviceId,
                                             String terminalId, String terminalModel, String terminalSystem, String udid,
                                             String loginToken) {
        // Nine keys and nine values in the same order. buildForm reads values[i] for each key, so
        // dropping or reordering one value shifts every later value under the wrong key.
        return buildForm(true,
                new String[]{"appVersionCode", "campusNo", "ipAddress", "serviceId", "terminalId", "terminalModel",
                        "terminalSystem", "udid", "loginToken"},
                appVersionCode, campusNo, ipAddress, serviceId, terminalId, terminalModel, terminalSystem, udid,
                loginToken);
    }

    public static String eventLogJson(String appVersionCode, String campusNo, String emailNo, String eventCode,
                                      String eventName, String ipAddress, String phoneNo, String terminalId,
                                      String terminalModel, String terminalSystem, String udid, String userName,
                                      String userType, String userTypeStr) {
        String[] keys = {"appVersionCode", "campusNo", "emailNo", "eventCode", "eventName", "ipAddress", "phoneNo",
                "terminalId", "terminalModel", "terminalSystem", "udid", "userName", "userType", "userTypeStr"};
        List<Object> values = new ArrayList<>();
        values.add(appVersionCode);
        values.add(campusNo);
        values.add(emailNo);
        values.add(eventCode);
        values.add(eventName);
        values.add(ipAddress);
        values.add(phoneNo);
        values.add(terminalId);
        values.add(terminalModel);
        values.add(terminalSystem);
        values.add(udid);
        values.add(userName);
        values.add(userType);
        values.add(userTypeStr);
        return buildJson(true, keys, values);
    }

    public static String buildUserParams(String campusNo, String emailNo, String phoneNo, String userName, String userType) {
        String[] keys = {"campusNo", "emailNo", "phoneNo", "userName", "userType"};
        List<Object> values = new ArrayList<>();
        values.add(campusNo);
        values.add(emailNo);
        values.add(phoneNo);
        values.add(userName);
        values.add(userType);
        return buildJson(true, keys, values);
    }

    public static String buildCampusRegistrationJson(String campusNo, String registrationId, int terminal) {
        String[] keys = {"compus_no", "registration_id", "terminal"};
        List<Object> values = new ArrayList<>();
        values.add(campusNo);
        values.add(registrationId);
        values.add(terminal);
        return buildJson(true, keys, values);
    }

    public static String buildMailReset(String mail, String mailCaptcha, String nowPsd) {
        return buildForm(true, new String[]{"mail", "mailCaptcha", "nowPsd"}, mail, mailCaptcha, nowPsd);
    }

    public static String buildPhoneReset(String phone, String phoneCaptcha, String nowPsd) {
        return buildForm(true, new String[]{"phone", "phoneCaptcha", "nowPsd"}, phone, phoneCaptcha, nowPsd);
    }

    public static String buildNowPassword(String nowPsd) {
        return buildForm(true, new String[]{"nowPsd"}, nowPsd);
    }

    /**
     * Joins keys and URL-encoded values into a form string, encrypting it when requested.
     */
    private static String buildForm(boolean encrypt, String[] keys, String... values) {
        StringBuilder sb = new StringBuilder();
        // Every pair is written with a leading &, so the loop needs no first-pair check.
        for (int i = 0; i < keys.length; i++) {
            try {
                // URLEncoder turns spaces into + and escapes & and =, so no value can split or
                // merge pairs. A null value makes it throw NullPointerException, which is not
                // caught here.
                sb.append("&" + keys[i] + "=" + URLEncoder.encode(values[i], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Drops the & before the first pair. Keys {"terminalId","count"} with values "12" and "a
        // b" go from &terminalId=12&count=a+b to terminalId=12&count=a+b. With no keys the builder
        // is empty and this throws StringIndexOutOfBoundsException.
        sb.deleteCharAt(0);
        String form = sb.toString();
        // The whole joined form is encrypted as one string, not value by value.
        return encrypt ? AesCrypto.encrypt(form, LoginHelper.getKey()) : form;
    }

    /**
     * Puts keys and values into a JSON object, encrypting its text when requested.
     */
    private static String buildJson(boolean encrypt, String[] keys, List<Object> values) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (int i = 0; i < keys.length; i++) {
                // org.json's put removes the key when the value is null, so a null value leaves
                // that key out of the body instead of writing null.
                jsonObject.put(keys[i], values.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        // The encryption covers the JSON text. When AesCrypto fails it returns "", and that empty
        // string is what the caller sends.
        return encrypt ? AesCrypto.encrypt(json, LoginHelper.getKey()) : json;
    }

    /**
     * Plain form loginToken=<encoded token>, while buildLogoutParams sends the same pair
     * encrypted.
     */
    public static String buildLoginTokenUnsigned(String loginToken) {
        return buildForm(false, new String[]{"loginToken"}, loginToken);
    }

    public static String sizeParams(String size) {
        return buildForm(true, new String[]{"size"}, size);
    }

    public static String buildMail(String mail) {
        return buildForm(true, new String[]{"mail"}, mail);
    }

    public static String messageTypeParams(String messageType) {
        return buildForm(true, new String[]{"messageType"}, messageType);
    }

    public static String buildMessagePageParams(String campusCard, String appId, int current, int size, int messageType) {
        String[] keys = {"orders", "campus_card", "app_id", "current", "size", "message_type"};
        List<Object> values = new ArrayList<>();
        // Orders is placed as a nested JSONArray, not as its string text, so the body holds
        // [{"asc":false,"column":"create_time"}] under orders.
        values.add(createTimeOrders());
        values.add(campusCard);
        values.add(appId);
        values.add(current);
        values.add(size);
        values.add(messageType);
        return buildJson(true, keys, values);
    }

    /**
     * Sort order: newest first by create_time.
     */
    private static JSONArray createTimeOrders() {
        // A new array on each call, so no two request bodies share one mutable order list.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("asc", false);
            jsonObject.put("column", "create_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(jsonObject);
        return jsonArray;
    }

    public static String terminalLoginParams(String terminalId, String loginToken) {
        return buildForm(true, new String[]{"terminalId", "loginToken"}, terminalId, loginToken);
    }

    public static String buildKeyPage(String key, String page) {
        // Unencrypted, so key=...&page=... goes out readable, with the key URL-encoded so that
        // spaces in search words become +.
        return buildForm(false, new String[]{"key", "page"}, key, page);
    }

    public static String buildRecommendRequest(String terminalId) {
        return buildForm(true, new String[]{"terminalId"}, terminalId);
    }

    public static String buildResourcesId(String resourcesId) {
        return buildForm(true, new String[]{"resourcesId"}, resourcesId);
    }

    public static String buildTerminalToken(String terminalId, String loginToken) {
        return buildForm(true, new String[]{"terminalId", "loginToken"}, terminalId, loginToken);
    }

    public static String buildTerminalOnly(String terminalId, String loginToken) {
        return buildForm(true, new String[]{"terminalId"}, terminalId);
    }

    public static String buildTerminalSession(String terminalId, String loginToken) {
        return buildForm(true, new String[]{"terminalId", "loginToken"}, terminalId, loginToken);
    }

    public static String buildGetStParams(String loginToken, String serviceId, String service) {
        return buildForm(false, new String[]{"loginToken", "serviceId", "service"}, loginToken, serviceId, service);
    }

    public static String buildGatewayTokenParams(String loginToken) {
        return buildForm(false, new String[]{"loginToken"}, loginToken);
    }

    public static String buildLoginTokenClear(String loginToken) {
        return buildForm(false, new String[]{"loginToken"}, loginToken);
    }

    public static String sessionTokenQuery(String loginToken) {
        // Same plain loginToken pair as buildGatewayTokenParams and buildLoginTokenClear; all
        // three return identical text for the same token.
        return buildForm(false, new String[]{"loginToken"}, loginToken);
    }
}
