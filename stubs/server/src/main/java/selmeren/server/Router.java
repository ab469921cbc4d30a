/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends each HTTP request to its handler:
 * <ul>
 * <li>app endpoints ({@link #post}): POST with an encrypted body, answered with plain JSON; each
 * runs under the state's lock, so areas need no locking of their own;</li>
 * <li>admin endpoints for tests ({@link #admin}): plain JSON or query parameters, under /_test/;</li>
 * <li>plain handlers ({@link #plain}): pages and Google API requests, given the exchange;</li>
 * <li>everything else goes to the fallback (the S3 object store).</li>
 * </ul>
 */
public final class Router implements HttpHandler {

    /** An app endpoint: the decrypted request in, the JSON answer out. */
    public interface Endpoint {
        JSONObject handle(ApiRequest request);
    }

    /** A test/admin endpoint: query parameters and the plain JSON body (empty when none). */
    public interface AdminEndpoint {
        JSONObject handle(Map<String, String> query, JSONObject body);
    }

    private final Crypto crypto;
    private final State state;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, AdminEndpoint> adminEndpoints = new HashMap<>();
    private final Map<String, HttpHandler> plainHandlers = new HashMap<>();
    private final Map<String, HttpHandler> prefixHandlers = new java.util.LinkedHashMap<>();
    private HttpHandler fallback;

    public Router(Crypto crypto, State state) {
        this.crypto = crypto;
        this.state = state;
    }

    /** Registers an app endpoint at {@code path} (the app's URL without scheme, host and port). */
    public void post(String path, Endpoint endpoint) {
        if (endpoints.put(path, endpoint) != null) {
            throw new IllegalStateException("Endpoint registered twice: " + path);
        }
    }

    public void admin(String method, String path, AdminEndpoint endpoint) {
        adminEndpoints.put(method + " " + path, endpoint);
    }

    /**
     * Registers a plain HTTP handler for {@code method} at {@code path} (a page the app's WebView
     * loads, a Google API client's request): it gets the exchange as is, under the state's lock.
     */
    public void plain(String method, String path, HttpHandler handler) {
        if (plainHandlers.put(method + " " + path, handler) != null) {
            throw new IllegalStateException("Handler registered twice: " + method + " " + path);
        }
    }

    /**
     * Registers a plain HTTP handler for every method at {@code pathPrefix} and the paths below it
     * (a REST API whose paths carry ids, e.g. /drive/v3/files/ID), under the state's lock.
     */
    public void plainUnder(String pathPrefix, HttpHandler handler) {
        if (prefixHandlers.put(pathPrefix, handler) != null) {
            throw new IllegalStateException("Handler registered twice: " + pathPrefix);
        }
    }

    private HttpHandler prefixHandler(String path) {
        for (Map.Entry<String, HttpHandler> e : prefixHandlers.entrySet()) {
            if (path.equals(e.getKey()) || path.startsWith(e.getKey() + "/")) {
                return e.getValue();
            }
        }
        return null;
    }

    public void fallback(HttpHandler handler) {
        fallback = handler;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Endpoint endpoint = endpoints.get(path);
            AdminEndpoint adminEndpoint = adminEndpoints.get(method + " " + path);
            HttpHandler plainHandler = plainHandlers.get(method + " " + path);
            if (plainHandler == null) {
                plainHandler = prefixHandler(path);
            }
            if (endpoint != null && method.equals("POST")) {
                handleApi(exchange, path, endpoint);
            } else if (plainHandler != null) {
                synchronized (state) {
                    plainHandler.handle(exchange);
                }
            } else if (adminEndpoint != null) {
                handleAdmin(exchange, adminEndpoint);
            } else if (fallback != null) {
                fallback.handle(exchange);
            } else {
                notFound(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, Reply.fail("Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange, String path, Endpoint endpoint) throws IOException {
        byte[] raw = readBody(exchange);
        ApiRequest request;
        try {
            request = ApiRequest.open(crypto, path, raw);
        } catch (IllegalArgumentException e) {
            JSONObject answer = Reply.fail(e.getMessage());
            Log.info("POST " + path + " <- (unreadable) -> " + answer);
            sendJson(exchange, 200, answer);
            return;
        }
        JSONObject answer;
        synchronized (state) {
            answer = endpoint.handle(request);
        }
        Log.info("POST " + path + " <- " + Log.shorten(String.valueOf(request.payload()), 400)
                + " -> " + Log.shorten(answer.toString(), 400));
        sendJson(exchange, 200, answer);
    }

    private void handleAdmin(HttpExchange exchange, AdminEndpoint endpoint) throws IOException {
        String text = new String(readBody(exchange), StandardCharsets.UTF_8).trim();
        JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        JSONObject answer;
        synchronized (state) {
            answer = endpoint.handle(query(exchange), body);
        }
        sendJson(exchange, 200, answer);
    }

    /** Answers 404 with a JSON fail naming the path, and logs it: a missing endpoint shows up. */
    public static void notFound(HttpExchange exchange) throws IOException {
        String what = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Log.info("No endpoint for " + what);
        sendJson(exchange, 404, Reply.fail("No endpoint for " + what));
    }

    public static void sendJson(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** The decoded query parameters; a parameter without '=' maps to "". */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
