/*
 * Stand-in for the payment gateway, a billing service that is not rebuilt here. It hands out an
 * auth token and creates orders whose payment link points at its own page that shows the order as
 * unpaid. It never reports a payment: only a test's own call (the page's redirect with
 * status=Success or status=Failure fed to the screen's WebViewClient) says that one was made.
 */
package com.zenlatix.dhaba_app.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Each auth call issues a random UUID token that stays in a set for the server's life. Order
 * creation accepts a request only when its token header matches one of those tokens and otherwise
 * answers 401. The order reply echoes the OrderNumber under status "00" with a Click2Pay link to
 * this server's own /pay/ page.
 */
public class PayProStub {

    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();

    public PayProStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/v2/ppro/auth", this::auth);
        server.createContext("/v2/ppro/co", this::createOrder);
        server.createContext("/pay/", exchange -> send(exchange, 200, "text/html",
                "<html><body>Order " + exchange.getRequestURI().getPath().substring("/pay/".length())
                        + ": unpaid</body></html>"));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void auth(HttpExchange exchange) throws IOException {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        exchange.getResponseHeaders().add("token", token);
        send(exchange, 200, "application/json", "\"Authorized\"");
    }

    /** Item 1 of the request is the order; item 1 of the answer holds its payment link. */
    private synchronized void createOrder(HttpExchange exchange) throws IOException {
        if (!tokens.contains(exchange.getRequestHeaders().getFirst("token"))) {
            send(exchange, 401, "application/json", "\"Unauthorized\"");
            return;
        }
        JsonArray request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonArray();
        String orderNumber = request.get(1).getAsJsonObject().get("OrderNumber").getAsString();
        JsonObject status = new JsonObject();
        status.addProperty("Status", "00");
        JsonObject order = new JsonObject();
        order.addProperty("OrderNumber", orderNumber);
        order.addProperty("Click2Pay", "http://localhost:" + port() + "/pay/" + orderNumber);
        JsonArray answer = new JsonArray();
        answer.add(status);
        answer.add(order);
        send(exchange, 200, "application/json", new Gson().toJson(answer));
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
