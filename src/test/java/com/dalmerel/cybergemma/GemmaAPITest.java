/*
 * Calls GemmaAPI.askGemma directly against the fake API with no game running, giving each test a
 * new in-memory config, a usable key and empty history. The tests check that a "[LANG:...]" prefix
 * is cut from the reply and that only the first language seen is stored, lower-cased, and saved.
 * They also check the order in which turns are sent back, and that each failure returns a warning
 * string and leaves no turn in the history.
 */
package com.dalmerel.cybergemma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GemmaAPITest {

    @BeforeEach
    void fresh() throws Exception {
        FakeOpenRouter.reset();
        // A new instance skips load, so no config file is read, though a save from the API still
        // writes the file.
        ConfigManager.INSTANCE = new ConfigManager();
        ConfigManager.INSTANCE.apiKey = "test-key";
        GemmaAPI.resetHistory();
    }

    @Test
    void replyLosesItsLanguageTagAndIsSentBackAsHistory() throws Exception {
        FakeOpenRouter.reply = "[LANG:Italiano] Ciao, runner.";
        // "[LANG:Italiano] Ciao, runner." comes back as "Ciao, runner." and stores "italiano".
        assertEquals("Ciao, runner.", GemmaAPI.askGemma("ciao", "[CONTEXT]\nHealth: 20/20"));
        assertEquals("italiano", ConfigManager.INSTANCE.detectedLanguage);
        assertTrue(Files.readString(Path.of("config", "pulseai.json")).contains("\"italiano\""));
        assertEquals("Bearer test-key", FakeOpenRouter.REQUESTS.get(0).get("authorization").getAsString());

        // A later tag is removed too, but the first language saved stays.
        FakeOpenRouter.reply = "[LANG:english] Still here.";
        assertEquals("Still here.", GemmaAPI.askGemma("e agora?", "[CONTEXT]"));
        assertEquals("italiano", ConfigManager.INSTANCE.detectedLanguage);
        JsonArray messages = FakeOpenRouter.lastMessages();
        // Four turns: system, the first user turn with its context, the stripped reply and the new
        // question.
        assertEquals(4, messages.size());
        assertEquals("system", messages.get(0).getAsJsonObject().get("role").getAsString());
        // The user turn is the context, a blank line, then "[QUESTION]" and the text.
        assertEquals("[CONTEXT]\nHealth: 20/20\n\n[QUESTION]\nciao", messages.get(1).getAsJsonObject().get("content").getAsString());
        assertEquals("assistant", messages.get(2).getAsJsonObject().get("role").getAsString());
        assertEquals("Ciao, runner.", messages.get(2).getAsJsonObject().get("content").getAsString());
    }

    @Test
    void failuresComeBackAsWarnings() {
        ConfigManager.INSTANCE.apiKey = "YOUR_API_KEY_HERE";
        // The placeholder key gives a warning before any request is made.
        assertTrue(GemmaAPI.askGemma("hi", "").startsWith("⚠ No API key set!"));
        assertTrue(FakeOpenRouter.REQUESTS.isEmpty());
        ConfigManager.INSTANCE.apiKey = "test-key";

        // Map.of gives no fixed order, which is harmless here since each call sets its own status;
        // startsWith allows extra text after each warning.
        Map.of(401, "⚠ Invalid API key.", 429, "⚠ Rate limit reached.", 503, "⚠ AI service temporarily unavailable.",
                500, "⚠ API error 500.").forEach((status, warning) -> {
            FakeOpenRouter.status = status;
            assertTrue(GemmaAPI.askGemma("hi", "").startsWith(warning), warning);
        });
        FakeOpenRouter.status = 200;
        FakeOpenRouter.reply = null;
        assertEquals("⚠ Empty response from AI. Try again.", GemmaAPI.askGemma("hi", ""));

        // Loopback port 1 normally has no listener, so the connection fails; finally restores the
        // fake's URL for the tests that follow.
        System.setProperty("pulseai.apiUrl", "http://127.0.0.1:1/api/v1/chat/completions");
        try {
            assertTrue(GemmaAPI.askGemma("lost", "").startsWith("⚠ Connection error: "));
        } finally {
            System.setProperty("pulseai.apiUrl", FakeOpenRouter.url());
        }
        FakeOpenRouter.reply = "Back.";
        GemmaAPI.askGemma("again", "");
        // Two turns (system and "again") show that none of the failed calls was kept in history.
        assertEquals(2, FakeOpenRouter.lastMessages().size());
    }
}
