// Stand-in for Minecraft 1.21.1 (not the real game): a two-way table of ids and game objects.
// Unlike the game's frozen registries, an id met in a save file is registered on first use.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> ids = new HashMap<>();
    private final Function<ResourceLocation, T> factory;
    private final T defaultValue;

    public Registry(Function<ResourceLocation, T> factory, String defaultId) {
        this.factory = factory;
        this.defaultValue = defaultId == null ? null : getOrCreate(ResourceLocation.tryParse(defaultId));
    }

    public T getOrCreate(ResourceLocation id) {
        return byId.computeIfAbsent(id, k -> {
            T value = factory.apply(k);
            ids.put(value, k);
            return value;
        });
    }

    /** The entry, or the default one (air) for an unknown id. */
    public T get(ResourceLocation id) {
        return byId.getOrDefault(id, defaultValue);
    }

    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }
}
