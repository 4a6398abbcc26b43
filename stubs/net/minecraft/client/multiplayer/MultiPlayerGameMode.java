// Stand-in for Minecraft's game-mode controller.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    public GameType mode = GameType.SURVIVAL;

    public GameType getPlayerMode() { return mode; }
}
