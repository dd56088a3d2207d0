// Stand-in for the Elite Holograms mod (not the real one): the holograms that exist, by id.
package com.strictgaming.elite.holograms.neo21.hologram;

import com.strictgaming.elite.holograms.api.hologram.Hologram;

import java.util.HashMap;
import java.util.Map;

public final class HologramManager {
    private static final Map<String, Hologram> HOLOGRAMS = new HashMap<>();

    private HologramManager() {}

    public static Hologram create(String id) {
        Hologram hologram = new Hologram(id);
        HOLOGRAMS.put(id, hologram);
        return hologram;
    }

    /** The hologram, or null when no hologram has this id. */
    public static Hologram getById(String id) {
        return HOLOGRAMS.get(id);
    }
}
