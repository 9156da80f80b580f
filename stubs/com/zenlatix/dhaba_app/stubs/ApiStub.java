/*
 * Stand-in for the app's API server, which cannot be had here: a small HTTP server that answers
 * each call of RetrofitService's app API from in-memory state seeded from stubs/seed.json. It
 * records subscriptions, credits bought coins, checks and records withdrawals and lists them.
 * Run on its own: see README.md. Tests start it in-process on a free port.
 */
package com.zenlatix.dhaba_app.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves every /api/ path through one synchronized handler, which keys the route as "METHOD path",
 * decodes the query string for GET or the form body otherwise, and dispatches through a switch; a
 * withdrawal alone reads its body as JSON. Every handler reads and changes the single JsonObject
 * parsed from the seed file, so purchases and withdrawals last only as long as the process. A null
 * answer becomes {"status":false}, sent with 404, or with 400 for a refused withdrawal. A user's
 * subscription status is worked out on each request by comparing expiry strings with the current
 * time, which holds because the fixed-width yyyy-MM-dd HH:mm:ss text sorts in time order.
 */
public class ApiStub {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JsonObject state;
    private final HttpServer server;
    private int transactions;

    public ApiStub(int port, Path seed) throws IOException {
        state = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts the API on the port given (default 8080) and the payment gateway on the next one. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new ApiStub(port, Path.of("stubs/seed.json"));
        new PayProStub(port + 1);
        System.out.println("API on http://localhost:" + port + "/api/, payment gateway on http://localhost:" + (port + 1) + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring("/api/".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> in = form(route.startsWith("GET") ? exchange.getRequestURI().getRawQuery() : body);
        JsonElement answer;
        int code = 200;
        switch (route) {
            case "GET bank-details":
                answer = field("wa_number", state.get("wa_number"));
                break;
            case "GET coin-price":
                answer = field("coin_price", state.get("coin_price"));
                break;
            case "GET withdraw-price":
                answer = field("withdraw_price", state.get("withdraw_price"));
                break;
            case "GET subscription-packages":
                answer = state.get("packages");
                break;
            case "GET subscriptions":
                answer = where("subscriptions", "user_id", in.get("user_id"));
                break;
            case "POST subscriptions":
                answer = buySubscription(in);
                break;
            case "POST coins":
                answer = buyCoins(in);
                code = answer == null ? 404 : 200;
                break;
            case "GET user-coins":
                answer = userRecord(Integer.parseInt(in.get("user_id")));
                code = answer == null ? 404 : 200;
                break;
            case "POST withdrawals":
                answer = withdraw(JsonParser.parseString(body).getAsJsonObject());
                code = answer == null ? 400 : 200;
                break;
            case "GET withdrawals":
                answer = where("withdrawals", "identity", in.get("identity"));
                break;
            default:
                answer = null;
                code = 404;
        }
        byte[] out = new Gson().toJson(answer == null ? field("status", false) : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JsonElement buySubscription(Map<String, String> in) {
        LocalDateTime now = LocalDateTime.now();
        JsonObject subscription = new JsonObject();
        subscription.addProperty("user_id", in.get("user_id"));
        subscription.addProperty("subscription_name", in.get("subscription_name"));
        subscription.addProperty("transaction_id", "TXN" + (++transactions));
        subscription.addProperty("price", in.get("price"));
        subscription.addProperty("duration", Integer.parseInt(in.get("duration")));
        subscription.addProperty("created_at", now.format(TIME));
        subscription.addProperty("expired_on", now.plusDays(Integer.parseInt(in.get("duration"))).format(TIME));
        subscription.addProperty("status", "Active");
        state.getAsJsonArray("subscriptions").add(subscription);
        return field("status", true);
    }

    private JsonElement buyCoins(Map<String, String> in) {
        JsonObject user = user("id", in.get("user_id"));
        if (user == null) {
            return null;
        }
        user.addProperty("coins", user.get("coins").getAsInt() + Integer.parseInt(in.get("coins")));
        return field("status", true);
    }

    /** The user's record, its subscription status "Active" while one of its subscriptions runs. */
    private JsonElement userRecord(int id) {
        JsonObject user = user("id", String.valueOf(id));
        if (user == null) {
            return null;
        }
        String now = LocalDateTime.now().format(TIME);
        String status = "Inactive";
        for (JsonElement subscription : where("subscriptions", "user_id", String.valueOf(id))) {
            if (subscription.getAsJsonObject().get("expired_on").getAsString().compareTo(now) > 0) {
                status = "Active";
            }
        }
        JsonObject record = user.deepCopy();
        record.addProperty("subscription_status", status);
        return field("data", record);
    }

    /** Takes the coins off the requester's gift coins and records the request; null if refused. */
    private JsonElement withdraw(JsonObject request) {
        JsonObject user = user("identity", request.get("identity").getAsString());
        int coins = request.get("coins").getAsInt();
        if (user == null || user.get("gifts_coins").getAsInt() < coins) {
            return null;
        }
        user.addProperty("gifts_coins", user.get("gifts_coins").getAsInt() - coins);
        request.addProperty("status", "pending");
        request.addProperty("created_at", LocalDateTime.now().format(TIME));
        state.getAsJsonArray("withdrawals").add(request);
        return field("status", true);
    }

    private JsonObject user(String key, String value) {
        JsonArray found = where("users", key, value);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    private JsonArray where(String list, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement item : state.getAsJsonArray(list)) {
            JsonElement field = item.getAsJsonObject().get(key);
            if (field != null && field.getAsString().equals(value)) {
                found.add(item);
            }
        }
        return found;
    }

    private static JsonObject field(String name, Object value) {
        JsonObject object = new JsonObject();
        object.add(name, new Gson().toJsonTree(value));
        return object;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }
}
