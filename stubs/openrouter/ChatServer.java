// Stand-in for OpenRouter's chat-completions API, on 127.0.0.1: no model, the reply is worked out
// from the request itself (the question or trigger, the [CONTEXT] facts and the history's length).
package openrouter;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ChatServer {
    private static final Pattern COMMAND = Pattern.compile("(?i)\\b(?:run|execute)\\s+(?:the\\s+command\\s+)?/?(.+)");
    /** Words that no two of these languages share, so the order they are tried in does not matter. */
    private static final Map<String, String> LANGUAGES = Map.of(
            "português", "você|olá|não|obrigado|tudo",
            "español", "hola|qué|cómo|estás|gracias|dónde",
            "italiano", "ciao|sono|come|grazie|cosa|dove",
            "français", "bonjour|je|vous|merci|où");

    /** Arguments: the port, then the one API key that is accepted. */
    public static void main(String[] args) throws IOException {
        String key = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        // Every path and method gets the same handling, whereas the real API serves chat
        // completions on its own endpoint by POST.
        server.createContext("/", exchange -> {
            if (!("Bearer " + key).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "{\"error\":{\"message\":\"No auth credentials found\"}}");
                return;
            }
            // The model and every other request setting are ignored; only messages is read.
            JsonArray messages = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("messages");
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            message.addProperty("content", reply(messages));
            JsonObject choice = new JsonObject();
            choice.add("message", message);
            // The body holds only choices[0].message; OpenRouter's reply also carries id, model
            // and usage.
            JsonObject body = new JsonObject();
            body.add("choices", new JsonArray());
            body.getAsJsonArray("choices").add(choice);
            send(exchange, 200, body.toString());
        });
        server.start();
        System.out.println("Chat stand-in on http://127.0.0.1:" + args[0] + "/api/v1/chat/completions");
    }

    static String reply(JsonArray messages) {
        int userTurns = 0;
        boolean answered = false;
        String last = "";
        for (JsonElement element : messages) {
            JsonObject turn = element.getAsJsonObject();
            String role = turn.get("role").getAsString();
            if (role.equals("user")) {
                userTurns++;
                last = turn.get("content").getAsString();
            }
            answered |= role.equals("assistant");
        }
        boolean trigger = last.contains("[TRIGGER]");
        // The offsets 9 and 10 are the lengths of "[TRIGGER]" and "[QUESTION]", so "[QUESTION] run
        // /time set day." gives "run /time set day." and then the reply "Sure! [cmd]time set
        // day[/cmd]".
        String ask = last.substring(last.indexOf(trigger ? "[TRIGGER]" : "[QUESTION]") + (trigger ? 9 : 10)).trim();
        String text;
        Matcher command = COMMAND.matcher(ask);
        if (!trigger && command.find()) {
            text = "Sure! [cmd]" + command.group(1).replaceAll("[.!?]+$", "") + "[/cmd]";
        } else {
            String inventory = last.contains("Inventory:\n")
                    ? last.substring(last.indexOf("Inventory:\n") + 11).split("\n\n")[0].trim().replaceAll("\\s*\n\\s*", ", ") : "(empty)";
            text = (trigger ? "Noted: " + ask.split("\\.")[0] + "." : "You asked: \"" + ask + "\" (message " + userTurns + ").")
                    + " Scan: biome " + fact(last, "Biome") + ", health " + fact(last, "Health")
                    + ", inventory " + inventory + ".";
        }
        return answered ? text : "[LANG:" + language(ask) + "] " + text;
    }

    private static String fact(String context, String name) {
        Matcher m = Pattern.compile("(?m)^" + name + ": (.*)$").matcher(context);
        return m.find() ? m.group(1) : "unknown";
    }

    private static String language(String text) {
        for (Map.Entry<String, String> entry : LANGUAGES.entrySet()) {
            if (Pattern.compile("(?iu)(^|\\P{L})(" + entry.getValue() + ")(\\P{L}|$)").matcher(text).find()) return entry.getKey();
        }
        return "english";
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
