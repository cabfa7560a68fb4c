package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the campus card servers (the gateway under .../tpi/, the legacy API at the root,
 * feedback, running, news and file downloads): one HTTP server on a loopback port. State lives
 * in memory, seeded from the JSON files beside this class; every answer is computed from that
 * state and the request. Runnable alone: java standin.StandInServer [port].
 */
public class StandInServer {

    /** Answers one path. Returns the body: a JsonElement, a String or a byte[]. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** A failure answered as {code, message} on the gateway and the legacy API. */
    public static class Fail extends Exception {
        final String code;
        final Object data;

        public Fail(String code, String message) {
            this(code, message, null);
        }

        public Fail(String code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    public final Accounts accounts;
    public final Mine mine;
    public final Running running;
    public final Services services;
    public final Home home;
    public final Messages messages = new Messages(this);
    public final ScanPay scanPay;

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        accounts = new Accounts(this);
        mine = new Mine(this);
        new Feedback(this);
        home = new Home(this);
        new Web(this);
        running = new Running(this);
        services = new Services(this);
        scanPay = new ScanPay(this);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    /** The address the app's server setting takes: scheme, host and port. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a path, written as the app writes it after the host (double slashes folded). */
    public void route(String path, Route route) {
        routes.put(normalize(path), route);
    }

    /** The route registered for a path, or null. */
    public Route routeAt(String path) {
        return routes.get(normalize(path));
    }

    /** A gateway path (answers {code, message, data}, AES-encrypted). */
    public void gateway(String path, Route route) {
        route("/tpi/" + path, call -> reply(route, call));
    }

    /** A legacy-style path (answers {code, message, data} as plain JSON). */
    public void legacy(String path, Route route) {
        route(path, call -> reply(route, call));
    }

    private static Object reply(Route route, Call call) throws Exception {
        JsonObject answer = new JsonObject();
        try {
            Object data = route.handle(call);
            answer.addProperty("code", "1");
            answer.addProperty("message", "成功");
            answer.add("data", Json.of(data));
        } catch (Fail fail) {
            answer.addProperty("code", fail.code);
            answer.addProperty("message", fail.getMessage());
            answer.add("data", Json.of(fail.data));
        }
        return answer;
    }

    static String normalize(String path) {
        return path.replaceAll("/{2,}", "/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = normalize(exchange.getRequestURI().getRawPath());
        Route route = routes.get(path);
        byte[] out;
        int status = HttpURLConnection.HTTP_OK;
        String type = "application/json;charset=utf-8";
        try {
            if (route == null) {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                out = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                Call call = new Call(exchange, readAll(exchange.getRequestBody()));
                Object body = route.handle(call);
                if (body instanceof byte[]) {
                    out = (byte[]) body;
                    type = "application/octet-stream";
                } else {
                    String text = body instanceof String ? (String) body : body.toString();
                    if (path.startsWith("/tpi/")) {
                        text = Aes.encrypt(text);
                    }
                    out = text.getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Call.Status e) {
            status = e.status;
            out = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /** Reads a seed file beside this class. */
    public static JsonObject seed(String name) {
        InputStream in = StandInServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("missing seed " + name);
        }
        JsonElement element = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        return element.getAsJsonObject();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + server.address());
    }
}
