package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in server (StandInServer). One request as a route sees it: the query, the
 * body (decrypted when it was AES-encrypted) read as a form or as JSON, and the headers.
 */
public class Call {

    /** Ends the request with an HTTP status other than 200. */
    static class Status extends RuntimeException {
        final int status;

        Status(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public final String path;
    public final String body;
    public final Map<String, String> query;
    public final Map<String, String> form = new HashMap<>();
    public final JsonObject json;
    private final HttpExchange exchange;

    Call(HttpExchange exchange, byte[] raw) {
        this.exchange = exchange;
        this.path = StandInServer.normalize(exchange.getRequestURI().getRawPath());
        this.query = parseForm(exchange.getRequestURI().getRawQuery());
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        String plain = Aes.decrypt(text);
        this.body = plain != null ? plain : text;
        JsonObject parsed = null;
        if (body.startsWith("{")) {
            JsonElement element = JsonParser.parseString(body);
            parsed = element.isJsonObject() ? element.getAsJsonObject() : null;
        } else {
            form.putAll(parseForm(body));
        }
        this.json = parsed == null ? new JsonObject() : parsed;
    }

    /** A parameter from the query, the form or the JSON body, or "" when absent. */
    public String param(String name) {
        if (query.containsKey(name)) {
            return query.get(name);
        }
        if (form.containsKey(name)) {
            return form.get(name);
        }
        JsonElement value = json.get(name);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public String header(String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    /** Sets the session cookie of the answer. */
    public void setCookie(String cookie) {
        exchange.getResponseHeaders().set("Set-Cookie", cookie + "; Path=/");
    }

    /** The session cookie the request carries, or "". */
    public String cookie() {
        return header("cookie");
    }

    /** Fails the request with the given HTTP status. */
    public static Status status(int status, String message) {
        return new Status(status, message);
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
