// Stand-in for Minecraft 1.21.1 (not the real game): a level on the server, one biome throughout.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Holder<Biome> biome;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, String biomeId) {
        super(dimension);
        this.server = server;
        this.biome = new Holder<>(new Biome(), ResourceKey.create(biomeId));
    }

    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    public Difficulty getDifficulty() { return server.difficulty; }

    /** One server tick: the clocks move on. */
    public void tick() {
        gameTime++;
        dayTime++;
    }
}
