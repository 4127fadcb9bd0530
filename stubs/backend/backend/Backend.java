// Replacement of the app's backend for tests and local runs: an in-memory HTTP server speaking the
// app's API protocol (see README.md, "stubs/").
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Listens on 127.0.0.1. Paths are matched without leading and trailing '/'; GET params come from
 * the query string, others from the query string and a form body. The session comes in the Cookie
 * header (session_id, user_token, user_id). Every answer is a JSON object with HTTP 200; an
 * unknown path gives 404 and a known path with another method 405. A path registered as
 * "prefix/*" serves the longer paths under prefix that have no endpoint of their own.
 */
public class Backend {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    public final Store store = new Store();
    /** "METHOD path" of each request served, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Whether login and register ask for an hCaptcha token: the setting backend.hcaptcha (a Java
     * system property, off by default).
     */
    public volatile boolean hcaptcha = Boolean.getBoolean("backend.hcaptcha");

    /**
     * One endpoint's work: the answer's keys, computed from the request.
     */
    public interface Endpoint {
        Map<String, Object> handle(Request request) throws IOException;
    }

    /**
     * Starts on the given port, 0 for a free one.
     */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        StartEndpoints.register(this);
        VideoChatEndpoints.register(this);
        ShellEndpoints.register(this);
        AccountEndpoints.register(this);
        SettingsEndpoints.register(this);
        ProfileEndpoints.register(this);
        RandomCallEndpoints.register(this);
        StoryEndpoints.register(this);
        CallEndpoints.register(this);
        StreamEndpoints.register(this);
        DeviceEndpoints.register(this);
        MessageEndpoints.register(this);
        VerificationEndpoints.register(this);
        server.createContext("/verification/gesture/", VerificationEndpoints::sample);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The base URL the app is pointed at, e.g. "http://127.0.0.1:8080/".
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void add(String method, String path, Endpoint endpoint) {
        endpoints.put(method + " " + trim(path), endpoint);
    }

    /**
     * Serves GET requests below the prefix (e.g. "media/") with the bytes the function gives for
     * the rest of the path, 404 when it gives null.
     */
    public void addFiles(String prefix, Function<String, byte[]> files) {
        server.createContext("/" + trim(prefix) + "/", exchange -> {
            try {
                String path = trim(exchange.getRequestURI().getPath());
                requests.add(exchange.getRequestMethod() + " " + path);
                byte[] body = exchange.getRequestMethod().equals("GET") ? files.apply(path.substring(trim(prefix).length() + 1)) : null;
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
            } finally {
                exchange.close();
            }
        });
    }

    private static String trim(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = trim(exchange.getRequestURI().getPath());
            String method = exchange.getRequestMethod();
            requests.add(method + " " + path);
            Endpoint endpoint = endpoints.get(method + " " + path);
            // A path with ids in it: the longest "prefix/*" registered for its leading segments.
            for (String prefix = path; endpoint == null && prefix.lastIndexOf('/') > 0; ) {
                prefix = prefix.substring(0, prefix.lastIndexOf('/'));
                endpoint = endpoints.get(method + " " + prefix + "/*");
            }
            if (endpoint == null) {
                boolean known = endpoints.keySet().stream().anyMatch(k -> k.substring(k.indexOf(' ') + 1).equals(path));
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("success", false);
                error.put("flash", known ? "Method not allowed" : "Unknown endpoint: " + path);
                send(exchange, known ? 405 : 404, error);
                return;
            }
            send(exchange, 200, endpoint.handle(new Request(this, exchange)));
        } catch (RuntimeException e) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("success", false);
            error.put("flash", "Server error: " + e);
            send(exchange, 500, error);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, Map<String, Object> answer) throws IOException {
        byte[] body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * One request: its params (query string and form body) and its session cookies.
     */
    public static class Request {
        public final Backend backend;
        public final HttpExchange exchange;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> cookies = new LinkedHashMap<>();

        Request(Backend backend, HttpExchange exchange) throws IOException {
            this.backend = backend;
            this.exchange = exchange;
            decode(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                decode(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String part : cookie.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        cookies.put(part.substring(0, eq).trim(), URLDecoder.decode(part.substring(eq + 1).trim(), StandardCharsets.UTF_8));
                    }
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        /**
         * The session named by the session_id cookie, or null.
         */
        public Store.Session session() {
            return backend.store.session(cookies.get("session_id"));
        }

        /**
         * The signed-in user: the session's user, else the owner of the user_token cookie (or of
         * a "token" param), else null.
         */
        public Store.User user() {
            Store.Session session = session();
            if (session != null && session.userId != null) {
                return seen(backend.store.userById(session.userId));
            }
            Store.User user = backend.store.userByToken(cookies.get("user_token"));
            return seen(user != null ? user : backend.store.userByToken(param("token")));
        }

        private static Store.User seen(Store.User user) {
            if (user != null) {
                user.lastSeen = System.currentTimeMillis();
            }
            return user;
        }

        private static void decode(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                into.put(key, value);
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** An app-level success answer, with its flash message when one is given. */
    static Map<String, Object> success(String flash) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        if (flash != null) {
            answer.put("flash", flash);
        }
        return answer;
    }

    /** An app-level failure answer with its flash message. */
    static Map<String, Object> failure(String flash) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", false);
        answer.put("flash", flash);
        return answer;
    }

    /**
     * Starts on the port given as first argument (default 8080) until the process ends.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend backend = start(port);
        System.out.println("Backend replacement listening on " + backend.baseUrl());
    }
}
