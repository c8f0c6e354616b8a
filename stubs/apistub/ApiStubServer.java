/*
 * Stand-in for the app's back-end API (every host its code names), which cannot be had here: a
 * small HTTP server on 127.0.0.1 that serves the endpoints the app calls from an ApiStubStore. It
 * routes on the path only (any host, a leading "/core" optional), answers in snake_case JSON and
 * records every request it receives. The routes of each area are in AuthRoutes, AccountRoutes,
 * SellRoutes and SearchRoutes.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.PropertyNamingStrategy;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Each endpoint is a {@link Handler} in the route table (method + path pattern with {params}).
 * A handler returns the body to send with 200, a {@link Reply} for another status, or throws an
 * {@link ApiError}. Requests are handled one at a time, on the server's thread.
 */
public class ApiStubServer {

    /** snake_case names, no nulls (the app's parsers choke on some null fields). */
    static final ObjectMapper JSON = new ObjectMapper()
            .setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES)
            .setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL)
            .configure(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES, false);

    /** A request the server received: method, path as sent, raw query (or null). */
    public record Call(String method, String path, String query) {
    }

    /** A body sent with a status other than 200 (a null body sends none). */
    public record Reply(int status, Object body) {
    }

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** An error answered as {"message", "error", "status"} (+ "cause" {field: problem} if given). */
    public static class ApiError extends RuntimeException {
        final int status;
        final String error;
        Map<String, ?> causes;

        public ApiError(int status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }

        public ApiError withCauses(Map<String, ?> causes) {
            this.causes = causes;
            return this;
        }
    }

    /** What a handler gets: path params, query params and the body; also the store and the base url. */
    public class Request {
        public final String method;
        public final Map<String, String> params;
        public final Map<String, String> query;
        public final byte[] body;

        Request(String method, Map<String, String> params, Map<String, String> query, byte[] body) {
            this.method = method;
            this.params = params;
            this.query = query;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public ApiStubStore store() {
            return store;
        }

        /** The server's base url, e.g. for permalinks and picture urls. */
        public String baseUrl() {
            return baseUrl;
        }

        public String token() {
            return query.get("access_token");
        }

        /** The user of the access token; 401 if there is none or it is unknown. */
        public Map<String, Object> user() {
            Map<String, Object> user = store.userForToken(token());
            if (user == null) {
                throw new ApiError(401, "unauthorized", "invalid access token");
            }
            return user;
        }

        /** An integer query param, or the default when absent; 400 if it is not a number. */
        public int intQuery(String name, int byDefault) {
            String value = query.get(name);
            try {
                return value == null || value.isEmpty() ? byDefault : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "bad_request", "invalid " + name + ": " + value);
            }
        }

        /** The JSON body read as the type (e.g. Map.class); 400 if it does not parse. */
        public <T> T json(Class<T> type) {
            try {
                return JSON.readValue(body, type);
            } catch (IOException e) {
                throw new ApiError(400, "bad_request", "invalid JSON body: " + e.getMessage());
            }
        }
    }

    private record Route(String method, String[] segments, Handler handler) {
    }

    private final List<Route> routes = new ArrayList<Route>();
    private final List<Call> requests = new CopyOnWriteArrayList<Call>();
    private ApiStubStore store;
    private HttpServer server;
    private String baseUrl;

    public ApiStubServer() {
        route("GET", "/platforms/android/versions/{version}", r -> found(store.version(r.param("version")), "version"));
        route("GET", "/platforms/android/versions/{version}/rules", r -> {
            found(store.version(r.param("version")), "version");
            return store.asoRules();
        });
        route("GET", "/images/{name}", r -> {
            byte[] uploaded = store.picture(r.param("name").replaceFirst("\\.[a-z]+$", ""));
            return new Reply(200, uploaded != null ? uploaded : picture(r.param("name")));
        });
        AuthRoutes.register(this);
        AccountRoutes.register(this);
        SellRoutes.register(this);
        SearchRoutes.register(this);
    }

    /** Adds an endpoint; a pattern segment "{name}" takes any one path segment as param "name". */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.substring(1).split("/"), handler));
    }

    /** A JSON object of the given name/value pairs, in order; null values are left out. */
    public static Map<String, Object> obj(Object... namesAndValues) {
        Map<String, Object> object = new LinkedHashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                object.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        return object;
    }

    /** The value, or a 404 naming what was not found. */
    public static <T> T found(T value, String what) {
        if (value == null) {
            throw new ApiError(404, "not_found", what + " not found");
        }
        return value;
    }

    /** Binds 127.0.0.1 on a free port, loads the store and returns the base url. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        store = ApiStubStore.load(baseUrl);
        server.createContext("/", this::serve);
        server.start();
        return baseUrl;
    }

    /** Puts the store back to its seed data and forgets the requests, so that each test starts alike. */
    public synchronized void reset() throws IOException {
        store = ApiStubStore.load(baseUrl);
        requests.clear();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public ApiStubStore getStore() {
        return store;
    }

    /** Every request received so far, oldest first. */
    public List<Call> getRequests() {
        return new ArrayList<Call>(requests);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(new Call(method, decode(path), rawQuery));
        Object result;
        try {
            result = dispatch(method, path, rawQuery, exchange.getRequestBody().readAllBytes());
        } catch (ApiError e) {
            Map<String, Object> body = error(e.status, e.error, e.getMessage());
            if (e.causes != null) {
                body.put("cause", e.causes);
            }
            result = new Reply(e.status, body);
        } catch (Exception e) {
            e.printStackTrace();
            result = new Reply(500, error(500, "internal_error", String.valueOf(e)));
        }
        Reply reply = result instanceof Reply ? (Reply) result : new Reply(200, result);
        byte[] bytes = reply.body() instanceof byte[] ? (byte[]) reply.body()
                : reply.body() == null ? null : JSON.writeValueAsBytes(reply.body());
        exchange.getResponseHeaders().set("Content-Type", !(reply.body() instanceof byte[]) ? "application/json; charset=UTF-8"
                : bytes.length > 0 && bytes[0] == (byte) 0xFF ? "image/jpeg" : "image/png");
        exchange.sendResponseHeaders(reply.status(), bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    private Object dispatch(String method, String rawPath, String rawQuery, byte[] body) throws Exception {
        if (rawPath.equals("/core") || rawPath.startsWith("/core/")) {
            rawPath = rawPath.substring("/core".length());
        }
        String[] segments = rawPath.replaceAll("^/+|/+$", "").split("/");
        for (Route route : routes) {
            Map<String, String> params = match(route.segments(), segments);
            if (params != null && route.method().equals(method)) {
                return route.handler().handle(new Request(method, params, parseQuery(rawQuery), body));
            }
        }
        throw new ApiError(404, "not_found", "Resource " + method + " " + decode(rawPath) + " not found");
    }

    private static Map<String, String> match(String[] pattern, String[] segments) {
        if (pattern.length != segments.length) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{")) {
                params.put(pattern[i].substring(1, pattern[i].length() - 1), decode(segments[i]));
            } else if (!pattern[i].equals(segments[i])) {
                return null;
            }
        }
        return params;
    }

    /** First value of each name; empty pairs (e.g. a trailing "&") are skipped. */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    query.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** Decodes a path ("+" stays a plus there). */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> error(int status, String error, String message) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("message", message);
        body.put("error", error);
        body.put("status", status);
        return body;
    }

    /** A plain 320x240 PNG whose colour depends on the name, for picture urls with no upload behind them. */
    private static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Starts a server and prints its base url; it runs until the process is stopped. */
    public static void main(String[] args) throws IOException {
        System.out.println(new ApiStubServer().start());
    }
}
