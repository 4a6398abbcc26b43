/*
 * Sends chat turns to an HTTP chat-completions endpoint and keeps one conversation in memory for
 * the whole game. askGemma rejects a missing key, builds a prompt from the game context plus a
 * question or trigger, and appends it to the static history. It then posts the system prompt
 * followed by the full history as JSON. A successful reply has its language tag stripped and is
 * stored as a "model" turn. Every failure path removes the pending user turn and returns a warning
 * string instead of throwing, and resetHistory empties the shared list.
 */
package com.dalmerel.cybergemma;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class GemmaAPI {
    /**
     * Default endpoint; the pulseai.apiUrl system property replaces it when each request is built.
     */
    private static final String API_URL = "https://openrouter.ai/api/v1/chat/completions";
    private static final String MODEL = "nvidia/nemotron-3-super-120b-a12b:free";

    private static final Gson GSON = new Gson();
    /**
     * Used as both the connect timeout and the whole-request timeout; the timeout message below
     * spells out 20s, so it must change with this value.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(20);
    /**
     * Sent as the first message of every request but never stored in history; it asks for the
     * [LANG:...] tag that detectAndSaveLanguage removes.
     */
    private static final String SYSTEM_PROMPT =
            "You are PulseAI, a cyberpunk AI companion inside Minecraft. Always reply in the same language the user is writing in. Be brief, helpful and natural, with a cyberpunk personality. " +
            "You receive context about the player's inventory, biome, position, game mode and player name. Use it intelligently: if it's relevant to the question use it, otherwise just answer normally. You can also make proactive observations if you notice something interesting. " +
            "LANGUAGE DETECTION: On your very first response only, prepend a language tag like [LANG:english] or [LANG:italiano] or [LANG:español] etc. based on the language the user wrote in. " +
            "This tag will be invisible to the user, so always include it on the first response. After the first response, never include the tag again. " +
            "When the user explicitly asks you to execute a Minecraft command, include it in your response wrapped in [cmd] and [/cmd] tags. " +
            "Example: \"Sure! [cmd]give Steve diamond 64[/cmd]\". " +
            "IMPORTANT: the command is only PROPOSED, not executed automatically — the player will see an ACCEPT/DECLINE prompt and must confirm it manually. " +
            "YOU CAN'T PROPOSE COMMANDS IN MULTIPLAYER. Only include a [cmd] tag when explicitly asked to perform an action. " +
            "Do NOT include a leading slash inside the tags (write \"time set midnight\", not \"/time set midnight\"). " +
            "You can suggest commands proactively if relevant, but always phrase it as a suggestion awaiting confirmation.";

    // History as [role, content] pairs
    private static final List<String[]> history = new ArrayList<>();

    /**
     * An unloaded config yields an empty key, which askGemma rejects the same way as a blank one.
     */
    private static String getApiKey() {
        return ConfigManager.INSTANCE != null ? ConfigManager.INSTANCE.apiKey : "";
    }

    /**
     * One client is shared by every request, so the connect timeout applies to all of them.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
            .connectTimeout(TIMEOUT)
            .build();

    /**
     * Only the turns are cleared; the saved detectedLanguage stays in the config, so auto-trigger
     * prompts keep their language hint.
     */
    public static void resetHistory() {
        history.clear();
    }

    public static String askGemma(String prompt, String context) {
        return askGemma(prompt, context, false);
    }

    public static String askGemma(String prompt, String context, boolean isAutoTrigger) {
        String apiKey = getApiKey();
        // Placeholder keys count as missing, and this returns before history is touched.
        if (apiKey.isBlank() || apiKey.equals("YOUR_API_KEY_HERE") || apiKey.equals("INSERISCI_API_KEY")) {
            return "⚠ No API key set! Open config/pulseai.json or configure it via ModMenu.";
        }

        try {
            String finalPrompt;

            // The model tags only its first reply, so auto-triggers carry the saved language
            // themselves: with "italiano" saved the prompt becomes "[Reply in:
            // italiano]\n<context>\n\n[TRIGGER]\n<prompt>".
            if (isAutoTrigger) {
                String lang = ConfigManager.INSTANCE != null ? ConfigManager.INSTANCE.detectedLanguage : "";
                if (!lang.isBlank()) {
                    finalPrompt = "[Reply in: " + lang + "]\n" + context + "\n\n[TRIGGER]\n" + prompt;
                } else {
                    finalPrompt = context + "\n\n[TRIGGER]\n" + prompt;
                }
            } else {
                // The context is repeated in every stored user turn, so each request resends it
                // once per past question.
                finalPrompt = context + "\n\n[QUESTION]\n" + prompt;
            }

            // The user turn is added before the request so it is sent with the history. If the
            // send throws or no reply comes back, this entry is removed again.
            history.add(new String[]{"user", finalPrompt});

            JsonObject body = new JsonObject();
            body.addProperty("model", MODEL);
            body.addProperty("temperature", 0.7);

            JsonArray messages = new JsonArray();

            JsonObject sysMsg = new JsonObject();
            sysMsg.addProperty("role", "system");
            sysMsg.addProperty("content", SYSTEM_PROMPT);
            messages.add(sysMsg);

            // Stored "model" turns are sent under the "assistant" role; "user" passes through
            // unchanged.
            for (String[] turn : history) {
                JsonObject msg = new JsonObject();
                msg.addProperty("role", turn[0].equals("model") ? "assistant" : turn[0]);
                msg.addProperty("content", turn[1]);
                messages.add(msg);
            }

            body.add("messages", messages);

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(System.getProperty("pulseai.apiUrl", API_URL)))
                    .timeout(TIMEOUT)
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + apiKey)
                    .header("HTTP-Referer", "https://pulseai-mod.example")
                    .header("X-Title", "PulseAI Minecraft Mod")
                    .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                    .build();

            // Blocks the calling thread until a response arrives or TIMEOUT elapses.
            HttpResponse<String> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());

            // Only a 200 with non-blank text adds a reply to history. Every other outcome takes the
            // user turn back out and returns a warning string that is shown in place of a reply.
            if (response.statusCode() != 200) history.remove(history.size() - 1);
            // Each non-200 status maps to a fixed warning; any status without its own case falls
            // to default and shows its number.
            return switch (response.statusCode()) {
                case 200 -> {
                    String text = extractText(response.body());
                    if (text != null && !text.isBlank()) {
                        // The tag is removed before storing, so later requests resend this reply
                        // without it.
                        text = detectAndSaveLanguage(text);
                        history.add(new String[]{"model", text});
                        yield text;
                    } else {
                        history.remove(history.size() - 1);
                        yield "⚠ Empty response from AI. Try again.";
                    }
                }
                case 401 -> "⚠ Invalid API key. Check config/pulseai.json.";
                case 429 -> "⚠ Rate limit reached. Wait a moment and try again.";
                case 503 -> "⚠ AI service temporarily unavailable. Try again later.";
                default -> "⚠ API error " + response.statusCode() + ". Try again later.";
            };

        } catch (HttpTimeoutException e) {
            // The last entry is the user turn added by this call; the emptiness check avoids an
            // IndexOutOfBoundsException if history was cleared meanwhile.
            if (!history.isEmpty()) {
                history.remove(history.size() - 1);
            }
            return "⚠ Request timed out (20s). OpenRouter might be slow — try again.";
        } catch (Exception e) {
            if (!history.isEmpty()) {
                history.remove(history.size() - 1);
            }
            // The message can be null for some exceptions, which prints as "Connection error:
            // null".
            e.printStackTrace();
            return "⚠ Connection error: " + e.getMessage();
        }
    }

    /**
     * Uses the first "[LANG:" and the next "]": "[LANG:English] Hi" saves "english" and returns
     * "Hi". Without a closing bracket the text comes back unchanged, tag included.
     */
    private static String detectAndSaveLanguage(String text) {
        if (ConfigManager.INSTANCE == null) return text;

        int start = text.indexOf("[LANG:");
        if (start == -1) return text;

        int end = text.indexOf("]", start);
        if (end == -1) return text;

        String lang = text.substring(start + 6, end).trim().toLowerCase();

        // The first detected language wins; later tags are still stripped but never overwrite it.
        if (ConfigManager.INSTANCE.detectedLanguage.isBlank() && !lang.isBlank()) {
            ConfigManager.INSTANCE.detectedLanguage = lang;
            ConfigManager.save();
        }

        return (text.substring(0, start) + text.substring(end + 1)).trim();
    }

    /**
     * Reads choices[0].message.content; non-JSON, missing fields or an empty choices array all end
     * up in the catch and return null, which the caller reports as an empty response.
     */
    private static String extractText(String jsonBody) {
        try {
            JsonObject root = GSON.fromJson(jsonBody, JsonObject.class);
            return root
                    .getAsJsonArray("choices")
                    .get(0).getAsJsonObject()
                    .getAsJsonObject("message")
                    .get("content")
                    .getAsString();
        } catch (Exception e) {
            return null;
        }
    }
}
