// Stand-in for Minecraft 1.21.1 (not the real game): a block kind, known by its registry id.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class Block {
    private final ResourceLocation id;

    public Block(ResourceLocation id) {
        this.id = id;
    }

    /** The item of the same id when the game knows one, else air (fire, water...). */
    public Item asItem() {
        return BuiltInRegistries.ITEM.get(id);
    }
}
