// Stand-in for Minecraft 1.21.1 (not the real game): the statistic kinds, by their id in stats files.
package net.minecraft.stats;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class Stats {
    private Stats() {}

    /**
     * The game keeps stat kinds in its stat type registry rather than in a map like this.
     */
    public static final Map<String, StatType<?>> BY_ID = new LinkedHashMap<>();

    public static final StatType<ResourceLocation> CUSTOM = register("custom", new Registry<>(id -> id, null));
    public static final StatType<Block> BLOCK_MINED = register("mined", BuiltInRegistries.BLOCK);
    public static final StatType<Item> ITEM_CRAFTED = register("crafted", BuiltInRegistries.ITEM);
    public static final StatType<Item> ITEM_USED = register("used", BuiltInRegistries.ITEM);
    public static final StatType<Item> ITEM_BROKEN = register("broken", BuiltInRegistries.ITEM);
    public static final StatType<Item> ITEM_PICKED_UP = register("picked_up", BuiltInRegistries.ITEM);
    public static final StatType<Item> ITEM_DROPPED = register("dropped", BuiltInRegistries.ITEM);
    public static final StatType<EntityType<?>> ENTITY_KILLED = register("killed", BuiltInRegistries.ENTITY_TYPE);
    public static final StatType<EntityType<?>> ENTITY_KILLED_BY = register("killed_by", BuiltInRegistries.ENTITY_TYPE);

    private static <T> StatType<T> register(String path, Registry<T> registry) {
        StatType<T> type = new StatType<>(registry);
        BY_ID.put("minecraft:" + path, type);
        return type;
    }
}
