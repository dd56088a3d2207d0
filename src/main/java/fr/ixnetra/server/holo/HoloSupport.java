package fr.ixnetra.server.holo;

import java.util.List;

import net.neoforged.fml.ModList;

/**
 * Interface vers Elite Holograms, chargée en PARESSEUX : le bridge qui
 * référence la mod n'est résolu qu'au premier appel de {@link #fill}, donc
 * l'absence de la mod donne "not_installed" au lieu de planter.
 */
public final class HoloSupport {
    private HoloSupport() {}

    public static boolean isModPresent() {
        try {
            // Checked by mod id; any Throwable, including a mod list not yet available, counts as
            // absent.
            return ModList.get() != null && ModList.get().isLoaded("eliteholograms");
        } catch (Throwable t) {
            return false;
        }
    }

    /** @return null si OK, sinon "not_installed" | "not_found" | "error". */
    public static String fill(String id, List<String> lines) {
        if (!isModPresent()) return "not_installed";
        try {
            return HoloBridge.fill(id, lines);
        } catch (LinkageError | RuntimeException e) {
            return "error";
        }
    }

    /** Exemples de spécifications de stat. */
    public static List<String> exampleSpecs() {
        // The returned list is immutable.
        return List.of(
                "killed:zombie",
                "killed_by:creeper",
                "mined:stone",
                "crafted:diamond",
                "used:golden_apple",
                "picked_up:diamond",
                "dropped:emerald",
                "custom:play_time",
                "custom:deaths",
                "custom:mob_kills"
        );
    }
}
