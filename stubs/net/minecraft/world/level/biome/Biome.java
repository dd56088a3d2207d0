// Stand-in for Minecraft 1.21.1 (not the real game): a biome; only its key is used.
package net.minecraft.world.level.biome;

public class Biome {
}
