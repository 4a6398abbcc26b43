// Stand-in for Minecraft's connection to the game's server: a command sent is printed.
package net.minecraft.client.multiplayer;

import net.minecraft.client.main.Main;

public class ClientPacketListener {
    public void sendCommand(String command) { Main.print("[sent to server] /" + command); }
}
