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
