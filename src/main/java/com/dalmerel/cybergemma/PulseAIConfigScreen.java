/*
 * Settings screen for the API key held in ConfigManager, with a button that clears the
 * conversation history. init places every widget relative to the screen centre and seeds the field
 * from the loaded config. Save writes the trimmed key, persists it and returns to the parent
 * screen. Cancel returns without writing. Reset clears GemmaAPI's history and opens a fresh copy
 * of this screen. extractRenderState draws the title and field label at matching centre offsets.
 */
package com.dalmerel.cybergemma;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PulseAIConfigScreen extends Screen {

    private final Screen parent;
    private EditBox apiKeyField;

    public PulseAIConfigScreen(Screen parent) {
        super(Component.literal("PulseAI — Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        int centerY = this.height / 2;


        apiKeyField = new EditBox(this.font, centerX - 150, centerY - 10, 300, 20,
                Component.literal("OpenRouter API Key"));
        // Caps typed or pasted input at 200 characters.
        apiKeyField.setMaxLength(200);
        // Empty when the config is not loaded; Save then skips writing, so the typed key is
        // discarded.
        apiKeyField.setValue(ConfigManager.INSTANCE != null ? ConfigManager.INSTANCE.apiKey : "");
        apiKeyField.setHint(Component.literal("sk-or-..."));
        this.addRenderableWidget(apiKeyField);


        this.addRenderableWidget(Button.builder(Component.literal("Save"), btn -> {
            if (ConfigManager.INSTANCE != null) {
                // Trimmed so stray spaces are not sent in the Bearer header.
                ConfigManager.INSTANCE.apiKey = apiKeyField.getValue().trim();
                ConfigManager.save();
            }
            this.minecraft.setScreen(parent);
        }).pos(centerX - 80, centerY + 20).size(70, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), btn -> {
            this.minecraft.setScreen(parent);
        }).pos(centerX + 10, centerY + 20).size(70, 20).build());


        this.addRenderableWidget(Button.builder(
                Component.literal("Reset Conversation History"), btn -> {
                    GemmaAPI.resetHistory();
                    // The new screen reloads the field from the config in init, so any unsaved
                    // edit in the key field is lost.
                    this.minecraft.setScreen(new PulseAIConfigScreen(parent));
                }
        ).pos(centerX - 100, centerY + 50).size(200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;
        int centerY = this.height / 2;

        guiGraphics.text(this.font,
                Component.literal("§bPulseAI §8— §fSettings"),
                centerX, centerY - 50, 0xFFFFFFFF, true);

        // Sits above the field (which starts at centerY - 10) and shares its left edge at centerX
        // - 150.
        guiGraphics.text(this.font,
                Component.literal("§7OpenRouter API Key:"),
                centerX - 150, centerY - 24, 0xFFAAAAAA, false);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
