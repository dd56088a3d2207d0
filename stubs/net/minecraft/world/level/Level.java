// Stand-in for Minecraft 1.21.1 (not the real game): a level (dimension) and its clock.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("minecraft:overworld");
    public static final ResourceKey<Level> NETHER = ResourceKey.create("minecraft:the_nether");
    public static final ResourceKey<Level> END = ResourceKey.create("minecraft:the_end");

    private final ResourceKey<Level> dimension;
    protected long gameTime;
    /**
     * Kept as fields here, whereas the game reads both clocks from the level's saved data.
     */
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }
}
