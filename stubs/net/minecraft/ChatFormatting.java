// Stand-in for Minecraft 1.21.1 (not the real game): chat colours and formats.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY, GRAY, GREEN, AQUA, GOLD, YELLOW, WHITE, BOLD, ITALIC;

    public boolean isColor() { return this != BOLD && this != ITALIC; }
}
