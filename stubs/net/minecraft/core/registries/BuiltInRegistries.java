// Stand-in for Minecraft 1.21.1 (not the real game): the registries the mod looks ids up in.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<Item> ITEM = new Registry<>(Item::new, "minecraft:air");
    public static final Registry<Block> BLOCK = new Registry<>(Block::new, "minecraft:air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(EntityType::new, null);
}
