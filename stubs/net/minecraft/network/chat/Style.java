// Stand-in for Minecraft 1.21.1 (not the real game): the colour, formats and click action of a chat part.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, boolean bold, boolean italic, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, false, false, null);

    public Style withColor(ChatFormatting color) {
        return new Style(color, bold, italic, clickEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, bold, italic, event);
    }

    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) return withColor(format);
        return new Style(color, bold || format == ChatFormatting.BOLD, italic || format == ChatFormatting.ITALIC, clickEvent);
    }

    public ClickEvent getClickEvent() { return clickEvent; }

    public boolean isBold() { return bold; }
}
