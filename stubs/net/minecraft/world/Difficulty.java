// Stand-in for Minecraft 1.21.1 (not the real game): the world difficulty.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
