/*
 * Turns one stat into formatted lines: a title, then ranked "rank. name : value" rows. Values are
 * first read from every stats file in the world's player stats directory, then online players'
 * in-memory counters replace them. Matching works on a category plus a namespaced id, with
 * fallbacks that tolerate namespace differences, and mapStat translates in-memory Stat objects
 * into the same category and id strings. Players are named from the online list, then the server's
 * profile cache, then a shortened UUID.
 */
package fr.ixnetra.server.holo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.stats.StatType;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Construction d'un classement pour une StatSpec donnée.
 *
 * Textes en dur en français (pas de fichier lang).
 */
public final class Leaderboard {
    private Leaderboard() {}

    /**
     * Returns an empty label for "custom" and any unlisted type, which makes title drop the
     * separator.
     */
    private static String catLabel(String type) {
        return switch (type) {
            case "killed" -> "Tués";
            case "killed_by" -> "Tués par";
            case "mined" -> "Minés";
            case "crafted" -> "Fabriqués";
            case "used" -> "Utilisés";
            case "broken" -> "Cassés";
            case "picked_up" -> "Ramassés";
            case "dropped" -> "Lâchés";
            default -> "";
        };
    }

    /** Titre lisible d'une stat : "Morts", "Zombie — Tués", "Gravel — Minés", etc. */
    static String title(StatSpec spec) {
        // Custom stats use the French name when CUSTOM_FR has the path, else the humanized path;
        // e.g. type "killed_by" with path "creeper" gives "Creeper — Tués par".
        String display;
        if ("custom".equals(spec.type)) {
            display = CUSTOM_FR.getOrDefault(spec.path, humanize(spec.path));
        } else {
            display = humanize(spec.path);
        }
        String cat = catLabel(spec.type);
        return cat.isEmpty() ? display : (display + " — " + cat);
    }

    /**
     * Turns underscores into spaces and upper-cases the first character and each one after an
     * underscore, leaving the rest as is; e.g. "golden_apple" gives "Golden Apple".
     */
    private static String humanize(String path) {
        StringBuilder sb = new StringBuilder(path.length());
        boolean upper = true;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '_') { sb.append(' '); upper = true; }
            else if (upper) { sb.append(Character.toUpperCase(c)); upper = false; }
            else sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Keyed by path alone, so a custom stat with one of these paths gets the French label whatever
     * its namespace.
     */
    private static final Map<String, String> CUSTOM_FR = new HashMap<>();
    static {
        CUSTOM_FR.put("play_time", "Temps de jeu");
        CUSTOM_FR.put("total_world_time", "Temps monde ouvert");
        CUSTOM_FR.put("time_since_death", "Temps depuis la mort");
        CUSTOM_FR.put("time_since_rest", "Temps depuis le repos");
        CUSTOM_FR.put("deaths", "Morts");
        CUSTOM_FR.put("mob_kills", "Mobs tués");
        CUSTOM_FR.put("player_kills", "Joueurs tués");
        CUSTOM_FR.put("animals_bred", "Animaux élevés");
        CUSTOM_FR.put("fish_caught", "Poissons pêchés");
        CUSTOM_FR.put("jump", "Sauts");
        CUSTOM_FR.put("walk_one_cm", "Distance à pied (cm)");
        CUSTOM_FR.put("sprint_one_cm", "Distance en sprint (cm)");
        CUSTOM_FR.put("mine_one_cm", "Distance minée (cm)");
        CUSTOM_FR.put("damage_dealt", "Dégâts infligés");
        CUSTOM_FR.put("damage_taken", "Dégâts subis");
        CUSTOM_FR.put("damage_dealt_absorbed", "Dégâts absorbés");
        CUSTOM_FR.put("damage_resisted", "Dégâts résistés");
        CUSTOM_FR.put("interact_with_crafting_table", "Utilisations de la table de craft");
        CUSTOM_FR.put("interact_with_furnace", "Utilisations du four");
        CUSTOM_FR.put("sleep_in_bed", "Nuits passées au lit");
        CUSTOM_FR.put("bell_ring", "Cloches sonnées");
        CUSTOM_FR.put("play_record", "Disques joués");
        CUSTOM_FR.put("leave_game", "Déconnexions");
        CUSTOM_FR.put("talked_to_villager", "Villageois parlés");
        CUSTOM_FR.put("traded_with_villager", "Échanges avec les villageois");
        CUSTOM_FR.put("raid_trigger", "Raids déclenchés");
        CUSTOM_FR.put("raid_win", "Raids gagnés");
        CUSTOM_FR.put("clean_shulker_box", "Shulkers nettoyés");
    }

    /**
     * Construit les lignes du classement.
     * Ligne 1 = titre en GOLD+BOLD ; lignes suivantes : "&f<n>. &e<Joueur>&7 : &a<valeur>".
     *
     * Les JOUEURS EN LIGNE sont lus en mémoire (valeur live) ; les joueurs
     * hors ligne sont lus dans leur fichier de stats — donc un joueur
     * déconnecté garde bien sa place au classement.
     */
    public static List<String> build(MinecraftServer srv, StatSpec spec, int top) {
        // Holds only positive values; a player absent from this map is left off the board.
        Map<UUID, Integer> counts = new HashMap<>();
        Map<UUID, String> names = new HashMap<>(); // noms connus des joueurs en ligne

        // 1. Fichiers de stats de TOUS les joueurs ayant déjà joué (en ligne ou non).
        try {
            // If listing the directory fails part way, values read so far are kept and the live
            // pass below still runs.
            Path dir = srv.getWorldPath(LevelResource.PLAYER_STATS_DIR);
            if (Files.isDirectory(dir)) {
                try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
                    for (Path p : stream) {
                        String name = p.getFileName().toString();
                        // The "*.json" filter guarantees the five-character suffix being cut; a
                        // file whose remaining name is not a UUID is skipped.
                        String uuidStr = name.substring(0, name.length() - 5);
                        UUID uuid;
                        try {
                            uuid = UUID.fromString(uuidStr);
                        } catch (IllegalArgumentException ex) {
                            continue;
                        }
                        // A zero here covers both a missing stat and an unreadable file.
                        int v = readFileValue(p, spec);
                        if (v > 0) counts.put(uuid, v);
                    }
                }
            }
        } catch (IOException ignored) {
        }

        // 2. Overlay LIVE des joueurs en ligne (valeur en mémoire, pas le fichier périmé
        //    depuis la dernière sauvegarde). Retire le joueur si sa valeur live est nulle.
        for (ServerPlayer p : srv.getPlayerList().getPlayers()) {
            int live = liveValue(p, spec);
            if (live > 0) counts.put(p.getUUID(), live);
            else counts.remove(p.getUUID());
            // Names are recorded even for players with no value, and displayName prefers them over
            // the profile cache.
            names.put(p.getUUID(), p.getName().getString());
        }

        // With no positive value anywhere the board is just the title and a placeholder line.
        if (counts.isEmpty()) {
            List<String> empty = new ArrayList<>();
            empty.add("&6&l" + title(spec));
            empty.add("&7Aucune donnée");
            return empty;
        }

        GameProfileCache cache = srv.getProfileCache();
        // Tri décroissant par valeur ; à égalité, ordre alphabétique (stable, déterministe).
        List<Map.Entry<UUID, Integer>> entries = new ArrayList<>(counts.entrySet());
        // Ties use String natural order, which is case-sensitive, so upper-case initials sort
        // before lower-case ones; displayName is recomputed on each comparison.
        entries.sort(Comparator.comparingInt(Map.Entry<UUID, Integer>::getValue).reversed()
                .thenComparing(e -> displayName(names, cache, e.getKey())));

        // A top larger than the player count shows everyone; a top of zero yields only the title.
        int shown = Math.min(top, entries.size());
        List<String> lines = new ArrayList<>(shown + 1);
        lines.add("&6&l" + title(spec));
        for (int i = 0; i < shown; i++) {
            Map.Entry<UUID, Integer> e = entries.get(i);
            String playerName = sanitize(displayName(names, cache, e.getKey()));
            // E.g. rank 1 "Alex" with 42 gives "&f1. &eAlex&7 : &a42".
            lines.add("&f" + (i + 1) + ". &e" + playerName + "&7 : &a" + e.getValue());
        }
        return lines;
    }

    private static String displayName(Map<UUID, String> onlineNames, GameProfileCache cache, UUID uuid) {
        // The UUID fallback keeps the first eight hex digits, e.g.
        // 12345678-9abc-def0-1234-56789abcdef0 gives "[12345678]".
        String known = onlineNames.get(uuid);
        if (known != null) return known;
        if (cache != null) {
            Optional<GameProfile> profile = cache.get(uuid);
            if (profile.isPresent()) {
                String n = profile.get().getName();
                if (n != null && !n.isEmpty()) return n;
            }
        }
        String hex = uuid.toString().replace("-", "");
        return "[" + hex.substring(0, 8) + "]";
    }

    private static String sanitize(String s) {
        // Removes both § and & so a player name cannot start formatting codes of its own inside
        // the row.
        return s.replace("§", "").replace("&", "");
    }

    private static int readFileValue(Path file, StatSpec spec) {
        // Expects the stats layout {"stats": {"minecraft:killed": {"minecraft:zombie": 5}}},
        // comparing each category key by its path only.
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement rootEl = JsonParser.parseReader(reader);
            if (rootEl == null || !rootEl.isJsonObject()) return 0;
            JsonObject root = rootEl.getAsJsonObject();
            JsonElement statsEl = root.get("stats");
            if (statsEl == null || !statsEl.isJsonObject()) return 0;
            JsonObject stats = statsEl.getAsJsonObject();

            for (var typeEntry : stats.entrySet()) {
                String typeKey = typeEntry.getKey(); // "minecraft:killed"
                String typePath = pathOf(typeKey);
                // The first category whose path equals the spec type decides the result; a
                // non-object value there gives 0 without checking further categories.
                if (!spec.type.equals(typePath)) continue;
                JsonElement valueEl = typeEntry.getValue();
                if (!valueEl.isJsonObject()) return 0;
                return getInt(valueEl.getAsJsonObject(), spec);
            }
        } catch (Exception ignored) {
        }
        // Reached for a missing category and after a swallowed read or parse error, including a
        // non-numeric value thrown by getInt; either way that file contributes nothing.
        return 0;
    }

    private static String pathOf(String key) {
        // Drops everything up to and including the first colon, e.g. "minecraft:killed" gives
        // "killed".
        int i = key.indexOf(':');
        return i >= 0 ? key.substring(i + 1) : key;
    }

    /** Lecture tolérante aux clés sans espace de noms. */
    private static int getInt(JsonObject obj, StatSpec spec) {
        // 1. clé exacte (ex. "minecraft:gravel" ou "minecraft:play_time").
        JsonElement exact = obj.get(spec.valueRl);
        if (exact != null && exact.isJsonPrimitive()) return exact.getAsInt();
        // 2. par chemin seul (clé sans espace de noms).
        JsonElement pathOnly = obj.get(spec.path);
        if (pathOnly != null && pathOnly.isJsonPrimitive()) return pathOnly.getAsInt();
        // 3. si l'espace de noms n'est pas "minecraft", chercher toute clé de même chemin.
        if (!spec.valueRl.startsWith("minecraft:")) {
            // E.g. spec "mymod:ore" also takes a key "othermod:ore", the first such key in the
            // object's order.
            for (var e : obj.entrySet()) {
                if (pathOf(e.getKey()).equals(spec.path) && e.getValue().isJsonPrimitive()) {
                    return e.getValue().getAsInt();
                }
            }
        }
        // A minecraft spec therefore never reads another namespace's key, e.g. "minecraft:gravel"
        // ignores "mymod:gravel".
        return 0;
    }

    private static int liveValue(ServerPlayer player, StatSpec spec) {
        ServerStatsCounter counter = player.getStats();
        // Every positive stat is mapped and compared; the exact key gives the value, else the first
        // one matching the spec.
        int firstMatch = 0;
        // Because firstMatch doubles as the not-yet-found marker, its starting 0 is also the
        // result when nothing matches, which build treats as no entry; "first" follows the counter
        // map's iteration order.
        for (Object2IntMap.Entry<Stat<?>> entry : counter.stats.object2IntEntrySet()) {
            Stat<?> stat = entry.getKey();
            int value = entry.getIntValue();
            if (value <= 0) continue;
            String[] mapped = mapStat(stat);
            if (mapped == null) continue;
            if (!mapped[0].equals(spec.type)) continue;
            if (mapped[1].equals(spec.valueRl)) return value;
            if (firstMatch == 0 && matchesValue(mapped[1], spec)) firstMatch = value;
        }
        return firstMatch;
    }

    private static boolean matchesValue(String candidateRl, StatSpec spec) {
        // Else the paths must match and either the spec is in minecraft or the candidate has no
        // namespace; e.g. spec "minecraft:ore" accepts "mymod:ore", but spec "mymod:ore" rejects
        // "othermod:ore".
        if (candidateRl.equals(spec.valueRl)) return true;
        // same path, tolerate namespace differences.
        return pathOf(candidateRl).equals(spec.path)
                && (spec.valueRl.startsWith("minecraft:") || !candidateRl.contains(":"));
    }

    /** Retourne {"type","valueRl"} pour une Stat vanilla, ou null pour la laisser de côté. */
    private static String[] mapStat(Stat<?> stat) {
        // The category strings are the ones StatSpec.canonicalType produces, so the results
        // compare directly with spec.type.
        StatType<?> type = stat.getType();
        Object v = stat.getValue();
        if (type == Stats.CUSTOM && v instanceof ResourceLocation rl) {
            return new String[]{"custom", rl.toString()};
        } else if (type == Stats.ENTITY_KILLED && v instanceof EntityType<?> et) {
            // ResourceLocation.toString gives the namespaced form, e.g. "minecraft:zombie", the
            // same shape as spec.valueRl.
            ResourceLocation k = BuiltInRegistries.ENTITY_TYPE.getKey(et);
            return k == null ? null : new String[]{"killed", k.toString()};
        } else if (type == Stats.ENTITY_KILLED_BY && v instanceof EntityType<?> et) {
            ResourceLocation k = BuiltInRegistries.ENTITY_TYPE.getKey(et);
            return k == null ? null : new String[]{"killed_by", k.toString()};
        } else if (type == Stats.BLOCK_MINED && v instanceof Block b) {
            ResourceLocation k = BuiltInRegistries.BLOCK.getKey(b);
            return k == null ? null : new String[]{"mined", k.toString()};
        } else if (v instanceof Item item) {
            ResourceLocation k = BuiltInRegistries.ITEM.getKey(item);
            if (k == null) return null;
            if (type == Stats.ITEM_CRAFTED) return new String[]{"crafted", k.toString()};
            if (type == Stats.ITEM_USED) return new String[]{"used", k.toString()};
            if (type == Stats.ITEM_BROKEN) return new String[]{"broken", k.toString()};
            if (type == Stats.ITEM_PICKED_UP) return new String[]{"picked_up", k.toString()};
            if (type == Stats.ITEM_DROPPED) return new String[]{"dropped", k.toString()};
        }
        // Unlisted stat types reach here and are skipped by liveValue.
        return null;
    }
}
