// Stand-in for Minecraft 1.21.1 (not the real game): an item kind, known by its registry id.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Item {
    private final String descriptionId;

    public Item(ResourceLocation id) {
        this.descriptionId = "item." + id.getNamespace() + "." + id.getPath();
    }

    public String getDescriptionId() {
        return descriptionId;
    }
}
