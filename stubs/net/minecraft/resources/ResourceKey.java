// Stand-in for Minecraft 1.21.1 (not the real game): the key of an entry in a registry (a level, a biome).
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    public static <T> ResourceKey<T> create(String id) {
        return new ResourceKey<>(ResourceLocation.tryParse(id));
    }
}
