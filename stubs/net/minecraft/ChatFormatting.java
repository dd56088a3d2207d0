// Stand-in for Minecraft 1.21.1 (not the real game): chat colours and formats.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY(0x555555), GRAY(0xAAAAAA), GREEN(0x55FF55), AQUA(0x55FFFF), GOLD(0xFFAA00),
    YELLOW(0xFFFF55), WHITE(0xFFFFFF), BOLD(-1), ITALIC(-1);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public boolean isColor() { return color >= 0; }

    public int getColor() { return color; }
}
