// Stand-in for the Minecraft client with Fabric Loader and ModMenu: a console host that loads the
// mod from fabric.mod.json, plays one player in one world, and takes the player's typed lines.
package net.minecraft.client.main;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;

public class Main {
    /** Every line the host has printed, in order. */
    public static final List<String> OUTPUT = new ArrayList<>();
    private static final CommandDispatcher<FabricClientCommandSource> COMMANDS = new CommandDispatcher<>();
    private static final Minecraft MC = Minecraft.getInstance();
    private static ModMenuApi modMenu;
    private static boolean running = true;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "Player");
        BlockingQueue<String> typed = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) typed.add(line);
            } catch (Exception ignored) {
            }
            typed.add("#quit");
        });
        reader.setDaemon(true);
        reader.start();
        while (running) {
            for (String line; running && (line = typed.poll()) != null; ) {
                try {
                    handle(line);
                } catch (Exception e) {
                    print("Cannot do that: " + e);
                }
            }
            tick();
            // Sleeping 50 ms after each pass roughly imitates the game's 20 ticks a second, but
            // drifts by however long the typed lines and the tick took.
            Thread.sleep(50);
        }
        System.exit(0);
    }

    /** Loads the mod's entrypoints, then joins the player to a new world. */
    public static void start(String playerName) throws Exception {
        JsonObject entrypoints = JsonParser.parseReader(new InputStreamReader(
                Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("entrypoints");
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name.getAsString())).onInitializeClient();
        }
        // Only the first modmenu entrypoint is created, whereas ModMenu reads every one a mod
        // lists.
        modMenu = (ModMenuApi) create(entrypoints.getAsJsonArray("modmenu").get(0).getAsString());
        MC.player = new LocalPlayer(Component.literal(playerName));
        MC.gameMode = new MultiPlayerGameMode();
        join();
        // Commands are registered once, here; the host's #join does not fire the registration
        // callback again as the real Fabric client does on each join.
        ClientCommandRegistrationCallback.EVENT.invoker().register(COMMANDS, new CommandBuildContext());
        print("Joined a singleplayer world as " + playerName + ". Type chat, /commands or #help.");
    }

    private static Object create(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static void join() {
        MC.level = new ClientLevel();
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.invoker().afterLevelChange(MC, MC.level);
    }

    /** One client tick: the tasks handed to Minecraft.execute, then the end-of-tick listeners. */
    public static void tick() {
        MC.runAllTasks();
        // Unlike the real client, no start-of-tick event fires and no world or player is ticked;
        // only queued tasks and end-of-tick listeners run.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(MC);
    }

    /** Handles one line as the player types it. */
    public static void handle(String line) throws Exception {
        String[] word = line.split(" ", 2);
        String rest = word.length > 1 ? word[1] : "";
        switch (line.startsWith("#") ? word[0] : "") {
            case "#die" -> MC.player.health = 0;
            case "#respawn" -> MC.player.health = MC.player.getMaxHealth();
            case "#biome" -> MC.level.biome = Biome.named(rest);
            case "#give" -> {
                String[] countAndName = rest.split(" ", 2);
                MC.player.getInventory().add(new ItemStack(countAndName[1], Integer.parseInt(countAndName[0])));
            }
            case "#server" -> MC.currentServer = rest.isEmpty() ? null : new ServerData(rest);
            case "#join" -> join();
            case "#config" -> {
                MC.setScreen(modMenu.getModConfigScreenFactory().create(MC.screen));
                showScreen();
            }
            case "#type" -> {
                widget(EditBox.class, null).setValue(rest);
                showScreen();
            }
            case "#click" -> {
                widget(Button.class, rest).onPress();
                showScreen();
            }
            case "#screenshot" -> ImageIO.write(frame(), "png", new File(rest));
            case "#wait" -> {
                for (long end = System.nanoTime() + (long) (Double.parseDouble(rest) * 1e9); System.nanoTime() < end; Thread.sleep(50)) tick();
            }
            case "#quit" -> running = false;
            case "#help" -> print("Host lines: #die #respawn #biome NAME #give COUNT NAME #server [ADDRESS] #join"
                    + " #config #type TEXT #click LABEL #screenshot FILE #wait SECONDS #quit");
            case "" -> {
                if (line.startsWith("/")) command(line.substring(1));
                else if (ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(line))
                    print("<" + MC.player.getName().getString() + "> " + line);
            }
            default -> print("Unknown host line; #help lists them.");
        }
    }

    /** A client command runs here; an unknown one goes to the server. */
    private static void command(String command) {
        try {
            COMMANDS.execute(command, new FabricClientCommandSource() { });
        } catch (CommandSyntaxException e) {
            if (e.getMessage().equals("Unknown command")) MC.player.connection.sendCommand(command);
            else print(e.getMessage());
        }
    }

    private static <T extends AbstractWidget> T widget(Class<T> type, String label) {
        for (AbstractWidget w : MC.screen.children()) {
            if (type.isInstance(w) && (label == null || w.getMessage().getString().equals(label))) return type.cast(w);
        }
        throw new IllegalArgumentException("no such widget on the screen");
    }

    private static void showScreen() {
        if (MC.screen == null) {
            print("(no screen open)");
            return;
        }
        StringBuilder sb = new StringBuilder("== " + MC.screen.getTitle().getString() + " ==");
        for (AbstractWidget w : MC.screen.children()) {
            sb.append(w instanceof EditBox box ? "  " + w.getMessage().getString() + ": '" + box.getValue() + "'"
                    : "  [" + w.getMessage().getString() + "]");
        }
        print(sb.toString());
    }

    /** The HUD, the vanilla hotbar then the mods' elements, and the open screen over it. */
    public static BufferedImage frame() {
        int width = MC.getWindow().getGuiScaledWidth(), height = MC.getWindow().getGuiScaledHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image);
        graphics.fill(0, 0, width, height, 0xFF5A7A3A);
        graphics.fill((width - 182) / 2, height - 22, (width + 182) / 2, height, 0xFF8B8B8B);
        // Every registered element is drawn after the hotbar, whatever position Fabric's registry
        // would otherwise give it.
        for (HudElement element : HudElementRegistry.ELEMENTS) element.extractRenderState(graphics, new DeltaTracker());
        if (MC.screen != null) MC.screen.extractRenderState(graphics, 0, 0, 0);
        return image;
    }

    /** Prints a chat message without its § codes, each clickable part followed by its command. */
    public static void chat(Component message) {
        print(plain(message).replaceAll("§.", ""));
    }

    private static String plain(Component part) {
        StringBuilder sb = new StringBuilder(part.text());
        if (part.getStyle().clickEvent() instanceof ClickEvent.RunCommand run) sb.append(" (").append(run.command()).append(")");
        for (Component sibling : part.getSiblings()) sb.append(plain(sibling));
        return sb.toString();
    }

    public static void print(String line) {
        OUTPUT.add(line);
        System.out.println(line);
    }
}
