// Stand-in for Minecraft's client: the game state the mod reads, its task queue, window and screen.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Window window = new Window();
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public ServerData currentServer;
    public Screen screen;

    public static Minecraft getInstance() { return INSTANCE; }

    public ServerData getCurrentServer() { return currentServer; }

    /** Queues a task for the client thread, which runs it in runAllTasks. */
    public void execute(Runnable task) { tasks.add(task); }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public Window getWindow() { return window; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** A 1280x720 window at GUI scale 3. */
    public static class Window {
        public int getGuiScaledWidth() { return 427; }
        public int getGuiScaledHeight() { return 240; }
    }
}
