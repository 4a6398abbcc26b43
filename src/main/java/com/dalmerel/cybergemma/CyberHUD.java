/*
 * Draws an animated square orb left of the vanilla hotbar whose size, bob, speed and colour follow
 * a three-value state set by the chat code. setState records when the state changed, and rendering
 * turns TALKING back into IDLE after five seconds; THINKING stays until another setState call.
 * Each frame the orb is built from filled rectangles drawn back to front, so later fills cover
 * earlier ones and form a glowing cube-like shape.
 */
package com.dalmerel.cybergemma;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

public class CyberHUD {

    public enum State { IDLE, THINKING, TALKING }

    public static State currentState   = State.IDLE;
    private static long stateStartTime = 0;
    private static final long TALKING_DURATION = 5000L;

    public static void setState(State state) {
        currentState   = state;
        stateStartTime = Util.getMillis();
    }

    public static void init() {
        HudElementRegistry.attachElementAfter(
            VanillaHudElements.HOTBAR,
            Identifier.fromNamespaceAndPath("pulseai", "orb"),
            CyberHUD::render
        );
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Expira TALKING após 5s
        if (currentState == State.TALKING
                && Util.getMillis() - stateStartTime > TALKING_DURATION) {
            currentState = State.IDLE;
        }

        float t = Util.getMillis() / 1000f;

        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        // Hotbar size is fixed and taken as centred at the bottom; a scaled width of 480 puts its
        // left edge at (480 - 182) / 2 = 149.
        int hotbarH = 22;
        int hotbarW = 182;
        int hotbarX = (screenW - hotbarW) / 2;
        int hotbarY = screenH - hotbarH;

        float baseSize;
        float pulseSpeed;
        float bobAmount;
        int r, g, b;

        switch (currentState) {
            case THINKING:
                baseSize   = hotbarH * 0.9f;
                pulseSpeed = 4.0f;
                bobAmount  = 3.0f;
                // sin spans -1 to 1, so green swings between 72 and 180 here; talking blue swings
                // 24 to 120 and idle green 60 to 140.
                float thinkingPulse = 0.7f + 0.3f * Mth.sin(t * 8.0f);
                r = 255;
                g = (int)(180 * thinkingPulse);
                b = 0;
                break;
            case TALKING:
                baseSize   = hotbarH * 1.1f;
                pulseSpeed = 6.0f;
                bobAmount  = 5.0f;
                float talkingPulse = 0.6f + 0.4f * Mth.sin(t * 12.0f);
                r = 0;
                g = 255;
                b = (int)(120 * talkingPulse);
                break;
            default: // IDLE
                baseSize   = hotbarH * 0.55f;
                pulseSpeed = 1.5f;
                bobAmount  = 2.0f;
                float idlePulse = 0.5f + 0.2f * Mth.sin(t * 2.0f);
                r = 0;
                g = (int)(200 * idlePulse);
                b = 255;
                break;
        }

        float bob  = Mth.sin(t * pulseSpeed) * bobAmount;
        // The orb sits 8 pixels left of the hotbar, vertically centred before bobbing; idle at
        // width 480 gives size 12.1 and orbX 149 - 12.1 - 8 = 128.9, drawn at x 128.
        float orbX = hotbarX - baseSize - 8;
        float orbY = hotbarY + (hotbarH - baseSize) / 2f + bob;

        int size = (int) baseSize;
        int x    = (int) orbX;
        int y    = (int) orbY;

        // The top byte is alpha; the glow layers use smaller alpha bytes, the outer one the
        // smallest, so they show as translucent halos.
        int color = 0xFF000000 | (r << 16) | (g << 8) | b;

        int outerGlow = (int)(baseSize * 0.30f);
        graphics.fill(x - outerGlow, y - outerGlow, x + size + outerGlow, y + size + outerGlow,
            0x3C000000 | (r << 16) | (g << 8) | b);

        int innerGlow = (int)(baseSize * 0.15f);
        graphics.fill(x - innerGlow, y - innerGlow, x + size + innerGlow, y + size + innerGlow,
            0x64000000 | (r << 16) | (g << 8) | b);

        int faceShift = (int)(size * 0.35f);
        // Clamping keeps each channel within 0 to 255, so the shifted value cannot spill into a
        // neighbouring channel when packed.
        int brightR = Math.min(255, r + 80);
        int brightG = Math.min(255, g + 80);
        int brightB = Math.min(255, b + 80);
        // The lighter top face is offset up and right by 35% of the size, and the darker side face
        // fills the strip to its right.
        graphics.fill(x + faceShift, y - faceShift, x + size + faceShift, y,
            0xC8000000 | (brightR << 16) | (brightG << 8) | brightB);

        int darkR = Math.max(0, r - 60);
        int darkG = Math.max(0, g - 60);
        int darkB = Math.max(0, b - 60);
        graphics.fill(x + size, y - faceShift, x + size + faceShift, y + size - faceShift,
            0xA0000000 | (darkR << 16) | (darkG << 8) | darkB);

        graphics.fill(x, y, x + size, y + size, color);

        int outlineColor = 0xFF000000 | (brightR << 16) | (brightG << 8) | brightB;
        graphics.fill(x,            y,            x + size, y + 1,        outlineColor);
        graphics.fill(x,            y + size - 1, x + size, y + size,     outlineColor);
        graphics.fill(x,            y,            x + 1,    y + size,     outlineColor);
        graphics.fill(x + size - 1, y,            x + size, y + size,     outlineColor);
    }
}
