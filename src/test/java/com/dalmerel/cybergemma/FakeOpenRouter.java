/*
 * Serves one catch-all HTTP route on a free loopback port and records every chat request body as a
 * JSON object, with the Authorization header copied in under "authorization". The first reset also
 * publishes the full endpoint URL in the pulseai.apiUrl system property. Every reset restores
 * status 200 and reply "Hi" and empties the log, so each test calls it first. lastMessages and
 * lastPrompt read the newest logged request.
 */
package com.dalmerel.cybergemma;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A chat API on 127.0.0.1 for the tests, started on the first reset: it keeps each request and answers with the status and reply set. */
class FakeOpenRouter {
    /**
     * Copy-on-write because the server's thread appends while the test thread reads and clears.
     */
    static final List<JsonObject> REQUESTS = new CopyOnWriteArrayList<>();
    /**
     * Sent unchanged as the HTTP status, with the same body whatever the code.
     */
    static volatile int status;
    /** null answers with no text. */
    static volatile String reply;
    private static HttpServer server;

    static synchronized void reset() throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port, which url reads back from the bound
            // address.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                request.addProperty("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
                REQUESTS.add(request);
                // Gson quotes and escapes the reply, so quotes or newlines in it still give valid
                // JSON; a null reply gives an empty choices array.
                byte[] body = (reply == null ? "{\"choices\":[]}"
                        : "{\"choices\":[{\"message\":{\"content\":" + new Gson().toJson(reply) + "}}]}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            System.setProperty("pulseai.apiUrl", url());
        }
        status = 200;
        reply = "Hi";
        REQUESTS.clear();
    }

    static String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/chat/completions"; }

    /**
     * Throws IndexOutOfBoundsException when nothing has been logged since the last reset.
     */
    static JsonArray lastMessages() { return REQUESTS.get(REQUESTS.size() - 1).getAsJsonArray("messages"); }

    /** The content of the last request's last turn, which is the new prompt. */
    static String lastPrompt() {
        JsonArray messages = lastMessages();
        return messages.get(messages.size() - 1).getAsJsonObject().get("content").getAsString();
    }
}
