// Stand-in for Minecraft's GUI drawing: it draws onto a java.awt image.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    private final Graphics2D g;

    public GuiGraphicsExtractor(BufferedImage image) {
        g = image.createGraphics();
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8));
    }

    /** Fills the rectangle between the two corners with an ARGB colour, blended over what is there. */
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws the text, without its § codes, with its top left corner at x, y. */
    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        String s = text.getString().replaceAll("§.", "");
        if (shadow) {
            g.setColor(new Color(0x3F3F3F));
            g.drawString(s, x + 1, y + 8);
        }
        g.setColor(new Color(argb, true));
        g.drawString(s, x, y + 7);
    }
}
