/*
 * Builds a plain-text snapshot of the local player's situation to send with a model prompt: a
 * "[CONTEXT]" header, then one "Label: value" line each for server kind, game mode, name, block
 * position, health, hunger and biome, then an inventory listing. Each call reads current client
 * state and returns a new string.
 */
package com.dalmerel.cybergemma;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;

public class ContextCollector {

    public static String collect() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        // With no player or level yet, callers still get the header with a fixed placeholder
        // instead of null.
        if (player == null || level == null) return "[CONTEXT]\nUnavailable";

        StringBuilder sb = new StringBuilder();
        sb.append("[CONTEXT]\n");

        boolean isMultiplayer = mc.getCurrentServer() != null;
        sb.append("Server: ").append(isMultiplayer ? "Multiplayer" : "Singleplayer").append("\n");

        GameType gameMode = (mc.gameMode != null)
            ? mc.gameMode.getPlayerMode()
            : GameType.DEFAULT_MODE;
        String gameModeStr = switch (gameMode) {
            case SURVIVAL  -> "Survival";
            case CREATIVE  -> "Creative";
            case ADVENTURE -> "Adventure";
            case SPECTATOR -> "Spectator";
            default        -> "Unknown";
        };
        sb.append("Game mode: ").append(gameModeStr).append("\n");

        sb.append("Player name: ").append(player.getName().getString()).append("\n");

        BlockPos pos = player.blockPosition();
        sb.append("Position: X=").append(pos.getX())
          .append(", Y=").append(pos.getY())
          .append(", Z=").append(pos.getZ()).append("\n");

        // Both values are truncated, not rounded, so 19.5 of 20 prints as "19/20".
        sb.append("Health: ").append((int) player.getHealth())
          .append("/").append((int) player.getMaxHealth()).append("\n");

        sb.append("Hunger: ").append(player.getFoodData().getFoodLevel()).append("/20\n");

        Holder<Biome> biomeHolder = level.getBiome(pos);
        // Keeps only the text after the last slash of the key's string form, then drops brackets
        // and underscores; key text ending in "/dark_forest]" becomes "dark forest". A biome with
        // no key reports "unknown".
        String biomeName = biomeHolder.unwrapKey()
            .map(k -> {
                String full = k.toString();
                int slash = full.lastIndexOf('/');
                String raw = slash >= 0 ? full.substring(slash + 1).replace("]", "").trim() : full;
                return raw.replace("_", " ");
            })
            .orElse("unknown");
        sb.append("Biome: ").append(biomeName).append("\n");

        sb.append("Inventory:\n");
        Inventory inventory = player.getInventory();
        // Keyed by display name in first-seen slot order, so two stacks of 64 and 10 with the same
        // name print as one "74x" line, while renamed copies of an item stay separate.
        Map<String, Integer> items = new LinkedHashMap<>();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                String name = stack.getHoverName().getString();
                items.merge(name, stack.getCount(), Integer::sum);
            }
        }
        if (items.isEmpty()) {
            sb.append("  (empty)\n");
        } else {
            items.forEach((name, count) ->
                sb.append("  ").append(count).append("x ").append(name).append("\n"));
        }

        return sb.toString();
    }
}
