/*
 * Seeds holders, orders, pending QR login tokens and WeChat settings from scanpay.json, converting
 * each wallet's yuan WalletMoney into whole fen kept in "Fen", then registers legacy handlers and
 * one gateway handler that share these maps. QRPay and QRTransfer run synchronized, and each first
 * spends the random issued to the request's cookie through checkPin before touching a balance. A
 * payment debits Money minus Discount plus ManagerFee and marks the order PaidBy, so openOrder
 * refuses it afterwards and GetOrderByCode returns its receipt. GetWeixinPayInfo records a prepay
 * order and signs its key-sorted parameters plus the key with uppercase MD5.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Card holders, their cards and wallets, merchants' orders and QR logins: the legacy card and pay
 * API (GetAccInfoByPercode, GetAccPhoto, GetAccCardInfo, GetOrderByNum, QRPay, GetOrderByCode,
 * GetQRTransferWallet, QRTransfer, GetWeixinPayInfo) and the gateway's casQrcodeLogin. Seeded from
 * scanpay.json. Money is kept in fen. A payment or transfer needs the random number that
 * GetRandomNumber gave to the request's cookie (used once) and the holder's PIN, sent as
 * MD5(PIN + random).
 */
public class ScanPay {

    private final Accounts accounts;
    /** Holders by AccNum; each has cards, each card wallets (WalletMoney kept as fen in "Fen"). */
    public final Map<String, JsonObject> holders = new LinkedHashMap<>();
    /** Orders by OrderNum; a paid order has PaidBy, PaidCard and its figures. */
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    /** QR login tokens the portal shows and no one has confirmed yet. */
    public final Set<String> pendingQrcodes = ConcurrentHashMap.newKeySet();
    /** Confirmed QR login tokens, to the account that confirmed them. */
    public final Map<String, String> confirmedQrcodes = new ConcurrentHashMap<>();
    /** WeChat prepay orders: prepay id to {AccNum, Money}. */
    public final Map<String, JsonObject> weixinOrders = new ConcurrentHashMap<>();
    private final JsonObject weixin;

    ScanPay(StandInServer server) {
        this.accounts = server.accounts;
        JsonObject seed = StandInServer.seed("scanpay.json");
        for (JsonElement element : seed.getAsJsonArray("holders")) {
            JsonObject holder = element.getAsJsonObject();
            for (JsonElement card : holder.getAsJsonArray("cards")) {
                for (JsonElement wallet : card.getAsJsonObject().getAsJsonArray("wallets")) {
                    JsonObject w = wallet.getAsJsonObject();
                    w.addProperty("Fen", fen(Json.str(w, "WalletMoney")));
                }
            }
            holders.put(Json.str(holder, "AccNum"), holder);
        }
        for (JsonElement element : seed.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            orders.put(Json.str(order, "OrderNum"), order);
        }
        for (JsonElement token : seed.getAsJsonArray("qrcodes")) {
            pendingQrcodes.add(token.getAsString());
        }
        weixin = seed.getAsJsonObject("weixin");

        server.legacy("/GetAccInfoByPercode", call -> {
            for (JsonObject holder : holders.values()) {
                if (Json.str(holder, "PersonID").equals(call.param("PerCode"))) {
                    return Json.obj("AccNum", Json.str(holder, "AccNum"), "AccName", Json.str(holder, "AccName"),
                            "AccDepName", Json.str(holder, "AccDepName"), "PersonID", Json.str(holder, "PersonID"));
                }
            }
            throw new StandInServer.Fail("0", "无此持卡人");
        });
        server.legacy("/GetAccPhoto", call -> Json.obj("Photo", Json.str(holder(call.param("AccNum")), "Photo")));
        server.legacy("/GetAccCardInfo", call -> {
            JsonArray cards = new JsonArray();
            for (JsonElement card : holder(call.param("AccNum")).getAsJsonArray("cards")) {
                JsonObject c = card.getAsJsonObject();
                cards.add(Json.obj("CardAccNum", Json.str(c, "CardAccNum"), "CardName", Json.str(c, "CardName")));
            }
            return cards;
        });
        server.legacy("/GetOrderByNum", call -> {
            JsonObject order = openOrder(call.param("OrderNum"));
            JsonObject wallet = wallet(card(holder(call.param("AccNum")), call.param("CardAccNum")),
                    Json.str(order, "WalletNum"));
            return Json.obj("OrderNum", Json.str(order, "OrderNum"), "BusinessName", Json.str(order, "BusinessName"),
                    "Money", yuan(fen(order, "Money")), "WalletName", Json.str(wallet, "WalletName"),
                    "WalletMoney", yuan(wallet.get("Fen").getAsLong()));
        });
        server.legacy("/QRPay", this::pay);
        server.legacy("/GetOrderByCode", call -> {
            for (JsonObject order : orders.values()) {
                if (call.param("Code").equals(Json.str(order, "PayCode"))) {
                    if (!order.has("PaidBy")) {
                        throw new StandInServer.Fail("0", "订单未支付");
                    }
                    return figures(order);
                }
            }
            throw new StandInServer.Fail("0", "无此订单");
        });
        server.legacy("/GetQRTransferWallet", call -> {
            JsonArray wallets = new JsonArray();
            for (JsonElement card : holder(call.param("AccNum")).getAsJsonArray("cards")) {
                JsonObject c = card.getAsJsonObject();
                for (JsonElement wallet : c.getAsJsonArray("wallets")) {
                    JsonObject w = wallet.getAsJsonObject();
                    if ("1".equals(Json.str(w, "Transfer"))) {
                        wallets.add(Json.obj("CardAccNum", Json.str(c, "CardAccNum"), "CardName", Json.str(c, "CardName"),
                                "WalletNum", Json.str(w, "WalletNum"), "WalletName", Json.str(w, "WalletName"),
                                "WalletMoney", yuan(w.get("Fen").getAsLong())));
                    }
                }
            }
            return wallets;
        });
        server.legacy("/QRTransfer", this::transfer);
        server.legacy("/GetWeixinPayInfo", call -> {
            holder(call.param("AccNum"));
            long money = fen(call.param("Money"));
            if (money <= 0) {
                throw new StandInServer.Fail("0", "充值金额无效");
            }
            String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
            weixinOrders.put(prepayId, Json.obj("AccNum", call.param("AccNum"), "Money", money));
            Map<String, String> pay = new TreeMap<>();
            pay.put("appid", Json.str(weixin, "AppID"));
            pay.put("partnerid", Json.str(weixin, "PartnerID"));
            pay.put("prepayid", prepayId);
            pay.put("package", "Sign=WXPay");
            pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, String> entry : pay.entrySet()) {
                signed.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
            signed.append("key=").append(Json.str(weixin, "Key"));
            return Json.obj("AppID", pay.get("appid"), "PartnerID", pay.get("partnerid"), "PrepayID", prepayId,
                    "Package", pay.get("package"), "NonceStr", pay.get("noncestr"), "TimeStamp", pay.get("timestamp"),
                    "Sign", md5(signed.toString()).toUpperCase());
        });
        server.gateway(Accounts.USER + "casQrcodeLogin", call -> {
            JsonObject account = accounts.account(call);
            String token = URLDecoder.decode(call.param("qrcode_token"), "UTF-8");
            if (!pendingQrcodes.remove(token)) {
                throw new StandInServer.Fail("0", "二维码已失效，请刷新后重新扫描");
            }
            confirmedQrcodes.put(token, Json.str(account, "name"));
            return null;
        });
    }

    private synchronized Object pay(Call call) throws StandInServer.Fail {
        JsonObject holder = holder(call.param("AccNum"));
        checkPin(call, holder);
        JsonObject order = openOrder(call.param("OrderNum"));
        JsonObject wallet = wallet(card(holder, call.param("CardAccNum")), Json.str(order, "WalletNum"));
        long real = fen(order, "Money") - fen(order, "Discount") + fen(order, "ManagerFee");
        long balance = wallet.get("Fen").getAsLong();
        if (real > balance) {
            throw new StandInServer.Fail("0", "钱包余额不足");
        }
        wallet.addProperty("Fen", balance - real);
        order.addProperty("PaidBy", Json.str(holder, "AccNum"));
        order.addProperty("PaidCard", call.param("CardAccNum"));
        JsonObject answer = figures(order);
        answer.addProperty("WalletMoney", yuan(balance - real));
        return answer;
    }

    private synchronized Object transfer(Call call) throws StandInServer.Fail {
        JsonObject holder = holder(call.param("AccNum"));
        checkPin(call, holder);
        JsonObject from = wallet(card(holder, call.param("CardAccNum")), call.param("WalletNum"));
        if (!"1".equals(Json.str(from, "Transfer"))) {
            throw new StandInServer.Fail("0", "该钱包不能转出");
        }
        JsonObject payee = holders.get(call.param("ToAccNum"));
        if (payee == null) {
            throw new StandInServer.Fail("0", "收款人不存在");
        }
        JsonObject to = null;
        for (JsonElement card : payee.getAsJsonArray("cards")) {
            for (JsonElement wallet : card.getAsJsonObject().getAsJsonArray("wallets")) {
                if (to == null && call.param("ToWalletNum").equals(Json.str(wallet.getAsJsonObject(), "WalletNum"))) {
                    to = wallet.getAsJsonObject();
                }
            }
        }
        if (to == null) {
            throw new StandInServer.Fail("0", "收款钱包不存在");
        }
        if (to == from) {
            throw new StandInServer.Fail("0", "不能转给自己的同一钱包");
        }
        long money = fen(call.param("Money"));
        if (money <= 0) {
            throw new StandInServer.Fail("0", "转账金额无效");
        }
        long balance = from.get("Fen").getAsLong();
        if (money > balance) {
            throw new StandInServer.Fail("0", "钱包余额不足");
        }
        from.addProperty("Fen", balance - money);
        to.addProperty("Fen", to.get("Fen").getAsLong() + money);
        return Json.obj("Money", yuan(money), "WalletMoney", yuan(balance - money));
    }

    /** The random must be the one issued to this request's cookie, and it is spent here. */
    private void checkPin(Call call, JsonObject holder) throws StandInServer.Fail {
        String random = accounts.randoms.remove(call.cookie());
        if (random == null || !random.equals(call.param("Random"))) {
            throw new StandInServer.Fail("0", "请求已过期，请重试");
        }
        if (!md5(Json.str(holder, "PayPassword") + random).equals(call.param("Password"))) {
            throw new StandInServer.Fail("0", "支付密码错误");
        }
    }

    /** What a paid order's receipt shows, in yuan. */
    private static JsonObject figures(JsonObject order) {
        long need = fen(order, "Money");
        long discount = fen(order, "Discount");
        long fee = fen(order, "ManagerFee");
        return Json.obj("OrderNum", Json.str(order, "OrderNum"), "BusinessName", Json.str(order, "BusinessName"),
                "NeedMoney", yuan(need), "Discount", yuan(discount), "ManagerFee", yuan(fee),
                "RealMoney", yuan(need - discount + fee));
    }

    private JsonObject holder(String accNum) throws StandInServer.Fail {
        JsonObject holder = holders.get(accNum);
        if (holder == null) {
            throw new StandInServer.Fail("0", "账户不存在");
        }
        return holder;
    }

    private JsonObject openOrder(String orderNum) throws StandInServer.Fail {
        JsonObject order = orders.get(orderNum);
        if (order == null) {
            throw new StandInServer.Fail("0", "订单不存在");
        }
        if (order.has("PaidBy")) {
            throw new StandInServer.Fail("0", "订单已支付");
        }
        return order;
    }

    private static JsonObject card(JsonObject holder, String cardAccNum) throws StandInServer.Fail {
        for (JsonElement card : holder.getAsJsonArray("cards")) {
            if (cardAccNum.equals(Json.str(card.getAsJsonObject(), "CardAccNum"))) {
                return card.getAsJsonObject();
            }
        }
        throw new StandInServer.Fail("0", "卡片不存在");
    }

    private static JsonObject wallet(JsonObject card, String walletNum) throws StandInServer.Fail {
        for (JsonElement wallet : card.getAsJsonArray("wallets")) {
            if (walletNum.equals(Json.str(wallet.getAsJsonObject(), "WalletNum"))) {
                return wallet.getAsJsonObject();
            }
        }
        throw new StandInServer.Fail("0", "该卡没有可用的钱包");
    }

    /** A wallet's balance in yuan, as the app shows it. */
    public String balance(String accNum, String cardAccNum, String walletNum) throws StandInServer.Fail {
        return yuan(wallet(card(holder(accNum), cardAccNum), walletNum).get("Fen").getAsLong());
    }

    private static long fen(JsonObject object, String key) {
        String value = Json.str(object, key);
        return value.isEmpty() ? 0 : Long.parseLong(value);
    }

    /** Yuan as text ("12.5") to fen; 0 when it is no amount. */
    static long fen(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            return 0;
        }
    }

    static String yuan(long fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
