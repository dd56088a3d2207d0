/*
 * Looks up a hologram by id, spawns it if it is not spawned, then replaces and pushes its lines;
 * null means success.
 */
package fr.ixnetra.server.holo;

import com.strictgaming.elite.holograms.api.hologram.Hologram;
import com.strictgaming.elite.holograms.neo21.hologram.HologramManager;

import java.util.List;

final class HoloBridge {
    private HoloBridge() {}

    /** @return null si OK, sinon un code d'échec (not_found). */
    static String fill(String id, List<String> lines) {
        Hologram hologram = HologramManager.getById(id);
        if (hologram == null) return "not_found";
        // Spawning first lets a despawned hologram still receive and show the new lines.
        if (!hologram.isSpawned()) hologram.spawn();
        hologram.setLines(lines);
        hologram.update();
        return null;
    }
}
