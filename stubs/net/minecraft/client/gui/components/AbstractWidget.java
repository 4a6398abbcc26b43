// Stand-in for Minecraft's screen widget: a box with its message.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected final int x, y, width, height;
    /**
     * Final here, with no setMessage as Minecraft's widget has, so the text cannot change.
     */
    private final Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() { return message; }

    /** What the box shows. */
    protected Component label() { return message; }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        graphics.fill(x, y, x + width, y + height, 0xFF6F6F6F);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF1F1F1F);
        graphics.text(null, label(), x + 4, y + (height - 8) / 2, 0xFFFFFFFF, false);
    }
}
