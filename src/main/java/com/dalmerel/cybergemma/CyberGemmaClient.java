/*
 * Client entry point and Mod Menu config hook: it loads the config, wires up chat, commands and
 * the HUD orb, then watches each client tick for the player dying or entering a new biome and
 * sends an automatic prompt for either. The static fields are shared between the tick callback and
 * the level-change callback. On a level change that callback clears conversation history and
 * resets these fields, so a new level starts fresh. Replies to automatic prompts are printed on
 * the client thread like typed replies.
 */
package com.dalmerel.cybergemma;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class CyberGemmaClient implements ClientModInitializer, ModMenuApi {

    /**
     * Last biome seen, with underscores kept; empty means none recorded yet in this level.
     */
    private static String lastBiome   = "";
    private static int    biomeCheckTick = 0;
    private static boolean wasAlive   = true;

    @Override
    public void onInitializeClient() {
        System.out.println("PULSEAI LOADED");
        ConfigManager.load();
        CyberChat.init();
        CyberCommands.init();
        CyberHUD.init();

        // Reseta histórico ao trocar de mundo/servidor
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register((client, world) -> {
            GemmaAPI.resetHistory();
            // Clearing it means the first biome found in the new level is stored silently rather
            // than announced.
            lastBiome = "";
            wasAlive  = true;
            System.out.println("PULSEAI: history reset");
        });

        // Tick — detecção de morte e mudança de bioma
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.player == null || client.level == null) return;

            // Detecção de morte
            boolean isAlive = client.player.isAlive()
                           && client.player.getHealth() > 0;
            if (wasAlive && !isAlive) {
                wasAlive = false;
                triggerAuto(
                    "The player just died. React with a brief cyberpunk comment — sarcastic or empathetic.",
                    client);
            } else if (!wasAlive && isAlive) {
                wasAlive = true;
            }

            // Detecção de novo bioma (verifica a cada 100 ticks)
            if (++biomeCheckTick < 100) return;
            biomeCheckTick = 0;

            BlockPos pos = client.player.blockPosition();
            String biome = client.level.getBiome(pos).unwrapKey()
                .map(k -> {
                    String full = k.toString();
                    int slash = full.lastIndexOf('/');
                    return slash >= 0 ? full.substring(slash + 1).replace("]", "").trim() : full;
                })
                .orElse("");

            if (!biome.isEmpty() && !biome.equals(lastBiome)) {
                String prev = lastBiome;
                lastBiome = biome;
                if (!prev.isEmpty()) {
                    String biomeName = biome.replace("_", " ");
                    triggerAuto(
                        "The player just entered the biome: " + biomeName
                        + ". Make a brief, interesting cyberpunk observation about it.",
                        client);
                }
            }
        });
    }

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return PulseAIConfigScreen::new;
    }

    private static void triggerAuto(String internalPrompt, Minecraft client) {
        String context = ContextCollector.collect();
        // Unlike typed prompts, this never sets the orb to thinking; it only switches to talking
        // once the reply arrives.
        CompletableFuture.supplyAsync(() -> GemmaAPI.askGemma(internalPrompt, context, true))
            .thenAccept(response -> client.execute(() -> {
                if (client.player == null) return;
                CyberHUD.setState(CyberHUD.State.TALKING);
                client.player.sendSystemMessage(
                    Component.literal("§bPulseAI §8» §f" + response));
            }));
    }
}
