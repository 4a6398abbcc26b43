/*
 * Drives the whole client through the console host's Main. Host directives such as #join, #give or
 * #die, chat lines and slash commands go in through type. Each test then checks the printed
 * OUTPUT, the requests the fake API logged, CyberHUD's state, the config file or pixels of the
 * rendered frame. The game starts once for the class, after the config file is deleted. Before
 * each test the fake is reset, a usable key is set, the screen is closed, the player is put back
 * in singleplayer and mark skips all output so far. await scans only lines after mark and moves it
 * past each match, so expected lines are found in order and each one only once.
 */
package com.dalmerel.cybergemma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each job typed as a player types it into the console host. */
class GameTest {
    /**
     * Same relative path that ConfigManager writes, so the tests read the mod's own file.
     */
    private static final Path CONFIG = Path.of("config", "pulseai.json");
    /**
     * Read right after startup, before any test changes the key, so it shows the defaults that
     * load wrote.
     */
    private static String firstConfig;
    /**
     * Index into Main.OUTPUT where the next await starts scanning.
     */
    private int mark;

    @BeforeAll
    static void startGame() throws Exception {
        FakeOpenRouter.reset();
        // With no file, startup's load must create one from the defaults.
        Files.deleteIfExists(CONFIG);
        Main.start("Steve");
        firstConfig = Files.readString(CONFIG);
    }

    @BeforeEach
    void fresh() throws Exception {
        FakeOpenRouter.reset();
        // Set in memory only: the placeholder key would make every ask return the no-key warning
        // and send nothing.
        ConfigManager.INSTANCE.apiKey = "test-key";
        // An empty language keeps the "[Reply in: ...]" line out of the prompt, so prompts start
        // with "[CONTEXT]".
        ConfigManager.INSTANCE.detectedLanguage = "";
        Minecraft.getInstance().setScreen(null);
        // A bare #server returns to singleplayer after a test that set a multiplayer address, and
        // #join gives a fresh world whose join clears history.
        type("#server", "#respawn", "#join");
        // One tick before taking mark, so lines from the join are skipped and cannot satisfy a
        // later await.
        Main.tick();
        mark = Main.OUTPUT.size();
    }

    private static void type(String... lines) throws Exception {
        for (String line : lines) Main.handle(line);
    }

    /** Ticks the client until a line printed since the last one found holds the text. */
    private String await(String text) throws Exception {
        // Polls every 5 ms for up to 10 s, ticking each round so results the client hands over on
        // ticks can be printed.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            Main.tick();
            for (int i = mark; i < Main.OUTPUT.size(); i++) {
                if (Main.OUTPUT.get(i).contains(text)) {
                    // Only up to the match is consumed; later lines in the same scan stay for the
                    // next await.
                    mark = i + 1;
                    return Main.OUTPUT.get(i);
                }
            }
        }
        // fail throws, so the return only satisfies the compiler; the message lists the lines that
        // did not match.
        return fail("No line with \"" + text + "\" in " + Main.OUTPUT.subList(mark, Main.OUTPUT.size()));
    }

    /** Asks for a command and returns the id on its buttons. */
    private int propose(String command) throws Exception {
        // Text before the tag reaches chat and the rest is dropped: "Sure! [cmd]/kill[/cmd]
        // ignored" prints as "PulseAI » Sure!".
        FakeOpenRouter.reply = "Sure! [cmd]/" + command + "[/cmd] ignored";
        type("!ai do it");
        assertEquals("PulseAI » Sure!", await("PulseAI »"));
        // The \1 backreference requires the DECLINE id to equal the ACCEPT id, which group 1
        // captures.
        Matcher id = Pattern.compile("wants to execute: /" + command + "\\s+\\[ACCEPT] \\(/cgconfirm (\\d+)\\)  \\[DECLINE] \\(/cgdecline \\1\\)")
                .matcher(await("wants to execute"));
        assertTrue(id.find());
        return Integer.parseInt(id.group(1));
    }

    @Test
    void loadWritesDefaultsThenReadsSavedSettings() throws Exception {
        assertTrue(firstConfig.contains("\"apiKey\": \"YOUR_API_KEY_HERE\""), firstConfig);
        // Non-ASCII text checks that the file is read back as UTF-8.
        Files.writeString(CONFIG, "{\"apiKey\": \"sk-saved\", \"detectedLanguage\": \"español\"}");
        ConfigManager.load();
        assertEquals("sk-saved", ConfigManager.INSTANCE.apiKey);
        assertEquals("español", ConfigManager.INSTANCE.detectedLanguage);
    }

    @Test
    void askSendsContextAndHistoryAndShowsReply() throws Exception {
        // 64 and 10 Cobblestone must show as one merged "74x Cobblestone" inventory line.
        type("#give 64 Cobblestone", "#give 10 Cobblestone", "!ai what now?");
        await("[PulseAI] Processing...");
        assertEquals(CyberHUD.State.THINKING, CyberHUD.currentState);
        await("PulseAI » Hi");
        assertEquals(CyberHUD.State.TALKING, CyberHUD.currentState);
        String prompt = FakeOpenRouter.lastPrompt();
        assertTrue(prompt.startsWith("[CONTEXT]\nServer: Singleplayer\nGame mode: Survival\nPlayer name: Steve\n"), prompt);
        assertTrue(prompt.contains("Biome: minecraft:plains\nInventory:\n  74x Cobblestone\n"), prompt);
        assertTrue(prompt.endsWith("\n\n[QUESTION]\nwhat now?"), prompt);

        type("!ai and then?");
        await("PulseAI » Hi");
        // Four turns: the system prompt, the first question, the first reply and the new question.
        assertEquals(4, FakeOpenRouter.lastMessages().size());
    }

    @Test
    void helpShowsCommands() throws Exception {
        type("!ai help");
        assertTrue(await("PulseAI — Commands:").contains("!ai reset — Clear conversation history"));
        // Help is answered locally, so no request goes out.
        assertTrue(FakeOpenRouter.REQUESTS.isEmpty());
    }

    @Test
    void resetClearsHistory() throws Exception {
        type("!ai one");
        await("PulseAI » Hi");
        type("!ai reset");
        await("Conversation history cleared.");
        type("!ai two");
        await("PulseAI » Hi");
        // Two turns after the reset: the system prompt and the new question, with "one" and its
        // reply gone.
        assertEquals(2, FakeOpenRouter.lastMessages().size());
    }

    @Test
    void otherChatGoesToServer() throws Exception {
        // "!ai" with nothing after it is sent as plain chat and never asked.
        type("hello there", "!ai");
        await("<Steve> hello there");
        await("<Steve> !ai");
        assertTrue(FakeOpenRouter.REQUESTS.isEmpty());
    }

    @Test
    void acceptedCommandRunsOnceAndOnlyInSingleplayer() throws Exception {
        int id = propose("time set day");
        type("/cgconfirm " + id);
        await("[PulseAI] Executing: /time set day");
        await("[sent to server] /time set day");
        // The first confirm used up the queued command, so the same id finds nothing.
        type("/cgconfirm " + id);
        await("No command in queue.");

        id = propose("weather clear");
        // Going multiplayer between proposal and confirm must block the queued command.
        type("#server mc.example.net", "/cgconfirm " + id);
        await("Commands disabled in multiplayer.");
        type("!ai do it");
        await("PulseAI » Sure!");
        await("Command proposed but multiplayer detected: cannot execute.");
        // Across the whole run, no line reports /weather clear as sent.
        assertTrue(Main.OUTPUT.stream().noneMatch(line -> line.contains("/weather clear") && line.contains("sent")));
    }

    @Test
    void declinedCommandIsCancelled() throws Exception {
        int id = propose("kill");
        type("/cgdecline " + id);
        await("[PulseAI] Command cancelled.");
        type("/cgconfirm " + id);
        await("No command in queue.");
    }

    @Test
    void deathGetsComment() throws Exception {
        FakeOpenRouter.reply = "Rebooting your body.";
        type("#die");
        await("PulseAI » Rebooting your body.");
        // The death is sent unprompted, as a "[TRIGGER]" block and not as a question.
        assertTrue(FakeOpenRouter.lastPrompt().contains("[TRIGGER]\nThe player just died."));
        assertEquals(CyberHUD.State.TALKING, CyberHUD.currentState);
    }

    @Test
    void newWorldClearsHistoryAndNewBiomeGetsCommentInSavedLanguage() throws Exception {
        type("!ai hola");
        await("PulseAI » Hi");
        ConfigManager.INSTANCE.detectedLanguage = "español";
        type("#join");
        // 110 ticks pass after the join with no new request, so joining alone sends nothing.
        for (int i = 0; i < 110; i++) Main.tick();
        assertEquals(1, FakeOpenRouter.REQUESTS.size());

        type("#biome dark_forest");
        await("PulseAI » Hi");
        String prompt = FakeOpenRouter.lastPrompt();
        assertTrue(prompt.startsWith("[Reply in: español]\n[CONTEXT]"), prompt);
        // The id's underscore becomes a space: "dark_forest" is sent as "minecraft:dark forest".
        assertTrue(prompt.contains("[TRIGGER]\nThe player just entered the biome: minecraft:dark forest."), prompt);
        // Two turns show the join dropped the earlier "hola" exchange.
        assertEquals(2, FakeOpenRouter.lastMessages().size());
    }

    @Test
    void orbColourFollowsState() throws Exception {
        type("!ai hi");
        // A pixel inside the orb; ARGB channels are read as red >> 16, green >> 8 and blue in the
        // low byte.
        int thinking = Main.frame().getRGB(106, 228);
        // Thinking is full red with no blue, talking full green with no red, and idle full blue
        // with no red.
        assertEquals(0xFF, thinking >> 16 & 0xFF);
        assertEquals(0, thinking & 0xFF);
        await("PulseAI » Hi");
        int talking = Main.frame().getRGB(106, 228);
        assertEquals(0xFF, talking >> 8 & 0xFF);
        assertEquals(0, talking >> 16 & 0xFF);
        // The orb must be back to idle about 5.1 s after the reply.
        Thread.sleep(5100);
        int idle = Main.frame().getRGB(106, 228);
        assertEquals(0xFF, idle & 0xFF);
        assertEquals(0, idle >> 16 & 0xFF);
        assertEquals(CyberHUD.State.IDLE, CyberHUD.currentState);
    }

    @Test
    void settingsScreenSavesKeyAndResetsHistory() throws Exception {
        Minecraft mc = Minecraft.getInstance();
        // The typed key has spaces on both sides and must be saved trimmed, as "sk-or-new".
        type("#config", "#type  sk-or-new ", "#click Save");
        assertNull(mc.screen);
        assertEquals("sk-or-new", ConfigManager.INSTANCE.apiKey);
        assertTrue(Files.readString(CONFIG).contains("\"apiKey\": \"sk-or-new\""));

        // Cancel closes the screen and leaves the saved key as it was.
        type("#config", "#type other", "#click Cancel");
        assertNull(mc.screen);
        assertEquals("sk-or-new", ConfigManager.INSTANCE.apiKey);

        type("!ai one");
        await("PulseAI » Hi");
        type("#config", "#click Reset Conversation History");
        // The reset button leaves the screen open, unlike Save and Cancel.
        assertNotNull(mc.screen);
        assertFalse(FakeOpenRouter.REQUESTS.isEmpty());
        type("!ai two");
        await("PulseAI » Hi");
        // Only the system prompt and "two" are sent, so the button cleared the history.
        assertEquals(2, FakeOpenRouter.lastMessages().size());
    }
}
