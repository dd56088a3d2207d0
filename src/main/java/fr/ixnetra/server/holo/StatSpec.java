/*
 * Parses free-form stat text into a canonical category and a namespaced id, accepting French
 * aliases and treating a bare id as a custom stat. The leaderboard and registry code read its
 * public fields directly.
 */
package fr.ixnetra.server.holo;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/** Spécification immuable d'une stat (type + identifiant). */
public final class StatSpec {
    public final String type;
    /**
     * Full namespaced id such as "minecraft:zombie"; path holds the part after the colon,
     * "zombie".
     */
    public final String valueRl;
    public final String path;

    StatSpec(String type, String valueRl, String path) {
        this.type = type;
        this.valueRl = valueRl;
        this.path = path;
    }

    /** types canoniques acceptés. */
    public static final String[] TYPES = {
            "custom", "killed", "killed_by", "mined", "crafted", "used", "broken", "picked_up", "dropped"
    };

    /**
     * Parse une spécification de stat.
     * Formats acceptés : "killed:zombie", "tues:zombie" (alias FR), "play_time" (=custom), "mined:stone".
     * Retourne null si type inconnu ou identifiant illisible.
     */
    public static StatSpec parse(String spec) {
        if (spec == null) return null;
        // Root-locale lowercasing lets "Tués:Zombie" match the lowercase aliases below.
        String s = spec.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) return null;

        final String typeRaw;
        final String keyRaw;
        int colon = s.indexOf(':');
        if (colon > 0) {
            typeRaw = s.substring(0, colon).trim();
            keyRaw = s.substring(colon + 1).trim();
        } else {
            // Text without a colon, or starting with one, is read as a custom stat, e.g.
            // "play_time" becomes custom "minecraft:play_time".
            typeRaw = "custom";
            keyRaw = s.trim();
        }
        if (keyRaw.isEmpty()) return null;

        String type = canonicalType(typeRaw);
        if (type == null) return null;

        String key = keyRaw;
        // Only a key without its own namespace gets "minecraft:", so "killed:minecraft:zombie"
        // keeps its id as written.
        if (!key.contains(":")) key = "minecraft:" + key;
        ResourceLocation rl = ResourceLocation.tryParse(key);
        // Characters a resource id does not allow, such as spaces, make tryParse return null and
        // the whole spec invalid.
        if (rl == null) return null;
        return new StatSpec(type, rl.toString(), rl.getPath());
    }

    private static String canonicalType(String raw) {
        return switch (raw) {
            case "custom", "perso", "personnalise" -> "custom";
            case "killed", "tues", "tué", "tue" -> "killed";
            case "killed_by", "tue_par", "tué_par", "tues_par" -> "killed_by";
            case "mined", "mines", "mine" -> "mined";
            case "crafted", "fabrique", "fabriqués" -> "crafted";
            case "used", "utilise", "utilisé" -> "used";
            case "broken", "casse", "cassé" -> "broken";
            case "picked_up", "ramasse", "ramassé" -> "picked_up";
            case "dropped", "lache", "lâche", "lâché" -> "dropped";
            default -> null;
        };
    }

    @Override
    public String toString() {
        // E.g. "killed:minecraft:zombie", which parse reads back to the same type and id.
        return type + ":" + valueRl;
    }
}
