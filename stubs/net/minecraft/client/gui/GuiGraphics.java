// Stand-in for Minecraft 1.21.1 (not the real game): draws the GUI onto an AWT image, scaled up.
// Item icons are blank placeholder squares.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final Graphics2D g;

    public GuiGraphics(BufferedImage image, int scale) {
        g = image.createGraphics();
        g.scale(scale, scale);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * Unlike the game, which draws this text with a drop shadow, this stub draws none.
     */
    public int drawString(Font font, String text, int x, int y, int color) {
        return draw(font.awtFont, text, x, y, color);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        java.awt.Font f = text.getStyle().isBold() ? font.awtFont.deriveFont(java.awt.Font.BOLD) : font.awtFont;
        return draw(f, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text.getString()) / 2, y, color);
    }

    private int draw(java.awt.Font f, String text, int x, int y, int color) {
        g.setFont(f);
        g.setColor(new Color(color | 0xFF000000, true));
        g.drawString(text, x, y + 7);
        return x + (int) Math.ceil(f.getStringBounds(text, g.getFontRenderContext()).getWidth());
    }

    /**
     * Unlike the game's scissor stack, which nests and intersects the areas, this stub replaces
     * the clip, and disableScissor clears it completely.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        g.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        g.setClip(null);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        fill(x, y, x + 16, y + 16, 0xFFC6C6C6);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF8B8B8B);
    }
}
