package app.common;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request bodies of the legacy named API (card, pay, feedback and bus order services): plain JSON
 * objects whose keys are the API's parameter names.
 */
public class RequestBuilder {

    /**
     * The account whose handler role IsDealPerson checks.
     */
    public static String buildAccountParam(String accNum) {
        return json(new String[]{"AccNum"}, accNum);
    }

    /**
     * The person whose card holder's info GetAccInfoByPercode answers.
     */
    public static String buildPersonQuery(String perCode) {
        return json(new String[]{"PerCode"}, perCode);
    }

    public static String buildRefundmentAuth() {
        return json(new String[]{"Terminal"}, ApiConstants.TERMINAL_TYPE);
    }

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

    // ---- feedback (spit messages) ----

    /**
     * pics is the JSON array text of {"Pics": base64}; voice is base64 or "0" for none; content
     * is "-1" for none; anonymous is "0" when anonymous; accNum is "-1" when anonymous.
     */
    public static String buildInsertSpitMessage(String messageType, String categoryId, String pics, String voice,
                                                String content, String anonymous, String accNum) {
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
        return json(new String[]{});
    }

    /** QRPay: pays the order from the card's wallet; the PIN goes as payPasswordDigest. */
    public static String buildQrPayRequest(String accNum, String orderNum, String cardAccNum, String password,
                                           String random) {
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
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((password + random).getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
