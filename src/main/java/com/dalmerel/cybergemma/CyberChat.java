/*
 * Intercepts outgoing chat lines that start with "!ai " and keeps them from the server: "reset"
 * and "help" are answered locally, and anything else becomes a model prompt. The prompt goes off
 * the client thread with a context snapshot, and the reply comes back through the client's task
 * queue, where it sets the HUD orb to talking and is printed. A reply holding a [cmd]...[/cmd]
 * block becomes a pending command shown with clickable accept and decline links, whose
 * "/cgconfirm" and "/cgdecline" commands carry the pending id back to the command handlers.
 */
package com.dalmerel.cybergemma;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.TextColor;

public class CyberChat {

    public static void init() {
        System.out.println("PULSEAI CHAT READY");
        // Returning false cancels sending the message; only lines without the exact lowercase "!ai
        // " prefix return true, so "!ai" alone or "!AI hi" goes out as ordinary chat.
        ClientSendMessageEvents.ALLOW_CHAT.register(message -> {
            if (message.startsWith("!ai ")) {
                // Four is the prefix length; the trim lets "!ai   reset" match reset, and "!ai "
                // with nothing after it passes an empty prompt on.
                String sub = message.substring(4).trim();

                if (sub.equalsIgnoreCase("reset")) {
                    GemmaAPI.resetHistory();
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null)
                        mc.player.sendSystemMessage(Component.literal("§7[PulseAI] Conversation history cleared.§r"));
                    return false;
                }

                if (sub.equalsIgnoreCase("help")) {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null)
                        mc.player.sendSystemMessage(Component.literal(
                            "§bPulseAI §8— §fCommands:\n" +
                            "§e!ai <message> §f— Chat with PulseAI\n" +
                            "§e!ai reset §f— Clear conversation history\n" +
                            "§e!ai help §f— Show this message"
                        ));
                    return false;
                }

                handleAiPrompt(sub);
                return false;
            }
            return true;
        });
    }

    private static void handleAiPrompt(String prompt) {
        Minecraft mc = Minecraft.getInstance();
        CyberHUD.setState(CyberHUD.State.THINKING);
        if (mc.player != null)
            mc.player.sendSystemMessage(Component.literal("§7[PulseAI] Processing...§r"));

        // Taken before the async call, so the worker thread only receives a finished string.
        String context = ContextCollector.collect();
        // The model call runs on the common fork-join pool; mc.execute moves the HUD change and
        // chat output back onto the client thread.
        CompletableFuture.supplyAsync(() -> GemmaAPI.askGemma(prompt, context))
            .thenAccept(response -> {
                if (mc.player != null)
                    mc.execute(() -> {
                        CyberHUD.setState(CyberHUD.State.TALKING);
                        handleResponse(mc, response);
                    });
            });
    }

    // Detecta [cmd]...[/cmd] na resposta do modelo, remove as '/' do início,
    // envia apenas o texto limpo para o chat e pede confirmação antes de executar.
    private static void handleResponse(Minecraft mc, String response) {
        if (mc.player == null) return;

        int startTag = indexOfIgnoreCase(response, "[cmd]");
        int endTag   = indexOfIgnoreCase(response, "[/cmd]");

        // Both tags must be present and in order, otherwise the whole reply, tags included, is
        // printed as plain text. Five is the length of "[cmd]": for "Sure [CMD] //time set day
        // [/cmd] ok" the command is "time set day", "Sure" is printed, and " ok" after the closing
        // tag is dropped.
        if (startTag != -1 && endTag != -1 && startTag < endTag) {
            String command = response.substring(startTag + 5, endTag).trim();

            // Remove '/' iniciais
            while (command.startsWith("/")) command = command.substring(1);

            // Texto antes do [cmd] vai para o chat normalmente
            String cleanResponse = response.substring(0, startTag).trim();
            if (!cleanResponse.isEmpty()) {
                mc.player.sendSystemMessage(
                    Component.literal("§bPulseAI §8» §f" + cleanResponse));
            }

            // Bloqueia execução em multiplayer
            if (mc.getCurrentServer() != null) {
                mc.player.sendSystemMessage(Component.literal(
                    "§c[PulseAI] Command proposed but multiplayer detected: cannot execute.§r"));
                return;
            }

            // The returned id goes into both click links, so a later click is matched against this
            // same pending entry.
            int id = PendingCommand.set(command);
            sendConfirmationPrompt(mc, command, id);
        } else {
            // Resposta normal sem comando
            mc.player.sendSystemMessage(
                Component.literal("§bPulseAI §8» §f" + response));
        }
    }

    private static void sendConfirmationPrompt(Minecraft mc, String command, int id) {
        Component accept = Component.literal("[ACCEPT]")
            .withStyle(s -> s
                .withColor(TextColor.fromRgb(0x00FF7F))
                .withBold(true)
                .withClickEvent(new ClickEvent.RunCommand("/cgconfirm " + id))
                .withHoverEvent(new HoverEvent.ShowText(
                    Component.literal("Execute: /" + command))));

        Component decline = Component.literal("[DECLINE]")
            .withStyle(s -> s
                .withColor(TextColor.fromRgb(0xFF5555))
                .withBold(true)
                .withClickEvent(new ClickEvent.RunCommand("/cgdecline " + id))
                .withHoverEvent(new HoverEvent.ShowText(
                    Component.literal("Cancel command execution"))));

        Component prompt = Component.literal(
                "§7[PulseAI] wants to execute: §e/" + command + "§r\n  ")
            .append(accept)
            .append(Component.literal("  "))
            .append(decline);

        mc.player.sendSystemMessage(prompt);
    }

    // Busca sem diferenciar maiúsculas de minúsculas
    private static int indexOfIgnoreCase(String source, String target) {
        // Tries each offset where the whole target still fits and returns the first
        // case-insensitive match, or -1.
        for (int i = 0; i + target.length() <= source.length(); i++)
            if (source.regionMatches(true, i, target, 0, target.length())) return i;
        return -1;
    }
}
