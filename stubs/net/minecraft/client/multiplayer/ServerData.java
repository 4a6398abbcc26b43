// Stand-in for Minecraft's entry of the multiplayer server joined.
package net.minecraft.client.multiplayer;

public record ServerData(String ip) {
}
