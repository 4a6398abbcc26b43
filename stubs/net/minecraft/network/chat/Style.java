// Stand-in for Minecraft's chat style.
package net.minecraft.network.chat;

/**
 * Keeps only colour, bold, click and hover; vanilla Style also has italic, underline and font.
 */
public record Style(TextColor color, Boolean bold, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null, null);

    public Style withColor(TextColor color) { return new Style(color, bold, clickEvent, hoverEvent); }
    public Style withBold(Boolean bold) { return new Style(color, bold, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent event) { return new Style(color, bold, event, hoverEvent); }
    public Style withHoverEvent(HoverEvent event) { return new Style(color, bold, clickEvent, event); }
}
