/*
 * Registers the client-side "cgconfirm" and "cgdecline" commands that the chat links run, each
 * taking an integer id. Both pass the id to PendingCommand.consumeIfMatches; confirm then sends
 * the returned command over the server connection, while decline only reports the cancellation.
 */
package com.dalmerel.cybergemma;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class CyberCommands {

    public static void init() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {

            dispatcher.register(
                ClientCommands.literal("cgconfirm")
                    .then(ClientCommands.argument("id", IntegerArgumentType.integer())
                        .executes(ctx -> {
                            int id = IntegerArgumentType.getInteger(ctx, "id");
                            handleConfirm(id);
                            // Brigadier takes the returned 1 as a successful run.
                            return 1;
                        }))
            );

            dispatcher.register(
                ClientCommands.literal("cgdecline")
                    .then(ClientCommands.argument("id", IntegerArgumentType.integer())
                        .executes(ctx -> {
                            int id = IntegerArgumentType.getInteger(ctx, "id");
                            handleDecline(id);
                            return 1;
                        }))
            );
        });
    }

    private static void handleConfirm(int id) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Consome o comando pendente — só executa se o ID bater
        String command = PendingCommand.consumeIfMatches(id);
        // A null result means no command was returned for this id, and nothing is executed.
        if (command == null) {
            mc.player.sendSystemMessage(Component.literal("§7[PulseAI] No command in queue.§r"));
            return;
        }

        // Verifica servidor também antes de executar
        if (mc.getCurrentServer() != null) {
            mc.player.sendSystemMessage(Component.literal(
                "§c[PulseAI] Commands disabled in multiplayer.§r"));
            return;
        }

        mc.player.sendSystemMessage(
            Component.literal("§a[PulseAI] Executing: §e/" + command + "§r"));
        // The text has no leading slash because those were stripped when the reply was parsed.
        mc.player.connection.sendCommand(command);
    }

    private static void handleDecline(int id) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Consome o comando pendente se o ID bater
        String command = PendingCommand.consumeIfMatches(id);
        // A mismatched id produces no message at all.
        if (command != null) {
            mc.player.sendSystemMessage(Component.literal("§7[PulseAI] Command cancelled.§r"));
        }
        // Se o id não bater, ignora silenciosamente
    }
}
