// Stand-in for Minecraft 1.21.1 (not the real game): an entity kind, known by its registry id.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;

public class EntityType<T> {
    private final String descriptionId;

    public EntityType(ResourceLocation id) {
        this.descriptionId = "entity." + id.getNamespace() + "." + id.getPath();
    }

    public String getDescriptionId() { return descriptionId; }

    @Override
    public String toString() { return descriptionId; }
}
