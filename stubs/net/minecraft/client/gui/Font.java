// Stand-in for Minecraft 1.21.1 (not the real game): the GUI text font, here an AWT font measured
// in GUI pixels.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;

public class Font {
    final java.awt.Font awtFont = new java.awt.Font("DejaVu Sans", java.awt.Font.PLAIN, 8);
    private final FontRenderContext context = new FontRenderContext(null, true, true);

    public int width(String text) {
        return (int) Math.ceil(awtFont.getStringBounds(text, context).getWidth());
    }
}
