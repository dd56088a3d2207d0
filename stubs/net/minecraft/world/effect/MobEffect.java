// Stand-in for Minecraft 1.21.1 (not the real game): a status effect kind.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;

public class MobEffect {
    private final String descriptionId;

    public MobEffect(ResourceLocation id) {
        this.descriptionId = "effect." + id.getNamespace() + "." + id.getPath();
    }

    public String getDescriptionId() { return descriptionId; }
}
