// Stand-in for the app's backend (a server that can't be had here): a small HTTP server on
// com.sun.net.httpserver that keeps one seeded patient (patient.json beside it) in memory and answers
// the routes the app calls with {"response":{"code","msg","data"}}, computed from the request and that data.
package server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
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
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Backend {
    /** What a route computes from the request: the reply's data (or null), or a failure. */
    interface Route {
        JsonElement answer(Request request) throws Failure;
    }

    static class Failure extends Exception {
        final String code;

        Failure(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A request's parameters (query, form or JSON body) and its raw body. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public JsonObject json = new JsonObject();
        public byte[] body;
        public String method;
        public String path;
        public String base;
        public JsonObject meta;

        public String get(String key) {
            if (params.containsKey(key)) return params.get(key);
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    public final JsonObject state;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> files = new HashMap<>();
    private HttpServer http;

    public Backend() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("patient.json")) {
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Routes.register(this);
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    void file(String pathPrefix, Route route) {
        files.put(pathPrefix, route);
    }

    /** Starts on 127.0.0.1 at the port (0: a free one). */
    public Backend start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    /** The base URL for pref "server"; it contains "api", as the app requires. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    public void stop() {
        http.stop(0);
    }

    public JsonObject patient() {
        return state.getAsJsonObject("user");
    }

    /** The session of a token, or a failure when it isn't a live one. */
    JsonObject session(Request request) throws Failure {
        String token = request.get("token");
        for (JsonElement e : state.getAsJsonArray("sessions")) {
            if (e.getAsJsonObject().get("token").getAsString().equals(token)) return e.getAsJsonObject();
        }
        throw new Failure("401", "Your session has expired. Please log in again.");
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/api")) path = path.substring(4);
        request.path = path;
        request.base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api";
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(request.body, StandardCharsets.UTF_8);
        byte[] reply;
        String contentType = "application/json";
        try {
            if (type.contains("json") && !text.isEmpty()) {
                request.json = JsonParser.parseString(text).getAsJsonObject();
            } else if (type.contains("x-www-form-urlencoded")) {
                parseQuery(text, request.params);
            } else if (type.contains("multipart/form-data")) {
                Multipart.parse(type, request.body, request.params);
            }
            Route file = null;
            for (Map.Entry<String, Route> e : files.entrySet()) {
                if (path.startsWith(e.getKey())) file = e.getValue();
            }
            if (file != null) {
                JsonElement data = file.answer(request);
                reply = java.util.Base64.getDecoder().decode(data.getAsJsonObject().get("content").getAsString());
                contentType = data.getAsJsonObject().get("mime_type").getAsString();
            } else {
                Route route = routes.get(path);
                if (route == null) throw new Failure("404", "No such route: " + path);
                JsonElement data = route.answer(request);
                reply = envelope("0", "Success", data, request.meta);
            }
        } catch (Failure f) {
            reply = envelope(f.code, f.getMessage(), null, null);
        } catch (RuntimeException e) {
            reply = envelope("500", String.valueOf(e), null, null);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] envelope(String code, String msg, JsonElement data, JsonObject meta) {
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("msg", msg);
        if (data != null) response.add("data", data);
        if (meta != null) response.add("meta", meta);
        JsonObject root = new JsonObject();
        root.add("response", response);
        return new GsonBuilder().serializeNulls().create().toJson(root).getBytes(StandardCharsets.UTF_8);
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static JsonArray array(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    /** Runs the stand-in alone: java server.Backend [port] */
    public static void main(String[] args) throws IOException {
        Backend backend = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend at " + backend.url() + " (user " + backend.patient().get("username").getAsString() + ")");
    }
}
