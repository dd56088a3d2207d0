/*
 * Keeps the holograms whose leaderboard text is rebuilt on a timer, and saves them as a JSON
 * array. Server start reloads the file and enables the tick loop, stopping disables it, and ticks
 * outside that window do nothing. Each active tick refreshes every entry whose last fill is at
 * least REFRESH_TICKS old, building lines with Leaderboard and pushing them through HoloSupport.
 * register and stop rewrite the file at once; fillOnce writes a hologram without remembering it.
 */
package fr.ixnetra.server.holo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Rafraîchissement périodique des classements affichés sur des hologrammes.
 * Mappe l'id d'hologramme -> (stat, top). Persisté dans
 * config/ixnetra-holograms.json.
 */
public final class HoloRegistry {
    private HoloRegistry() {}

    /**
     * The interval is measured per entry against its own LAST_FILL value, so entries registered at
     * different times refresh out of step.
     */
    private static final long REFRESH_TICKS = 200L; // ~10 s
    public record Entry(String id, String type, String valueRl, int top) {
        /**
         * Splits at the first colon for the lookup path, e.g. "minecraft:zombie" gives path
         * "zombie"; an id without a colon is used whole.
         */
        StatSpec spec() {
            int i = valueRl.indexOf(':');
            String path = i >= 0 ? valueRl.substring(i + 1) : valueRl;
            return new StatSpec(type, valueRl, path);
        }
    }

    /**
     * Insertion-ordered, so the saved file and all() follow registration order; re-registering an
     * id overwrites it in place.
     */
    private static final Map<String, Entry> ENTRIES = new LinkedHashMap<>();
    /**
     * Tick count of each entry's last fill; a missing value forces a refresh on the next active
     * tick.
     */
    private static final Map<String, Long> LAST_FILL = new LinkedHashMap<>();
    private static boolean active = false;
    /**
     * Advances only on active ticks with entries and restarts at zero on each server start, after
     * loadFromFile has cleared the old timestamps.
     */
    private static long tickCount = 0L;

    // ------------------------------------------------------------------
    // Cycle de vie / tick
    // onServerStarted : charge la config persistée et ACTIVE la boucle de
    // rafraîchissement. Tant que le serveur ne tourne pas, onServerTick ne fait
    // RIEN (active == false).
    public static void onServerStarted(ServerStartedEvent e) {
        loadFromFile();
        active = true;
        tickCount = 0L;
    }

    public static void onServerStopping(ServerStoppingEvent e) {
        active = false;
    }

    public static void onServerTick(ServerTickEvent.Post e) {
        if (!active || ENTRIES.isEmpty()) return;
        tickCount++;
        MinecraftServer srv = e.getServer();
        for (var en : ENTRIES.entrySet()) {
            Long last = LAST_FILL.get(en.getKey());
            // Une entrée jamais remplie (chargée depuis le fichier) est rafraîchie tout de suite.
            if (last == null || tickCount - last >= REFRESH_TICKS) {
                // The timestamp is set before refreshing, so a failed refresh waits a full
                // interval instead of retrying every tick.
                LAST_FILL.put(en.getKey(), tickCount);
                refresh(srv, en.getValue());
            }
        }
    }
    // ------------------------------------------------------------------

    private static void refresh(MinecraftServer srv, Entry en) {
        // Exceptions and the status from fill are dropped, so an entry whose hologram is missing
        // stays registered and is retried each interval, and one failing entry does not stop the
        // others.
        try {
            List<String> lines = Leaderboard.build(srv, en.spec(), en.top());
            HoloSupport.fill(en.id(), lines); // no-op silencieux si la mod manque
        } catch (RuntimeException ignored) {
        }
    }

    /** Remplit l'hologramme une fois puis le répète. */
    public static String register(MinecraftServer srv, String id, StatSpec spec, int top) {
        Entry en = new Entry(id, spec.type, spec.valueRl, top);
        List<String> lines = Leaderboard.build(srv, spec, top);
        String st = HoloSupport.fill(id, lines);
        // Any status such as "not_installed" or "not_found" returns before the map or file is
        // touched.
        if (st != null) return st;
        ENTRIES.put(id, en);
        // Stamping the current tick delays the next automatic refresh by a full interval after
        // this manual fill.
        LAST_FILL.put(id, tickCount);
        saveToFile();
        return null;
    }

    /** Remplit l'hologramme une seule fois, sans l'ajouter au répété. */
    public static String fillOnce(MinecraftServer srv, String id, StatSpec spec, int top) {
        List<String> lines = Leaderboard.build(srv, spec, top);
        return HoloSupport.fill(id, lines);
    }

    /** Arrête la répétition. Le texte de l'hologramme reste en l'état. */
    public static boolean stop(String id) {
        // True only when the id was watched, and only then is the file rewritten.
        boolean removed = ENTRIES.remove(id) != null;
        LAST_FILL.remove(id);
        if (removed) saveToFile();
        return removed;
    }

    public static boolean isWatching(String id) { return ENTRIES.containsKey(id); }
    /**
     * A copy, so callers can iterate or change it without touching the registry.
     */
    public static List<Entry> all() { return new ArrayList<>(ENTRIES.values()); }
    public static boolean isEmpty() { return ENTRIES.isEmpty(); }

    // ------------------------------------------------------------------
    // Persistance

    private static Path file() { return FMLPaths.CONFIGDIR.get().resolve("ixnetra-holograms.json"); }

    /**
     * Rewrites the whole file from ENTRIES, storing the full namespaced id under "key"; an I/O
     * failure is ignored and the in-memory state stays as is.
     */
    private static void saveToFile() {
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonArray arr = new JsonArray();
            for (Entry e : ENTRIES.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", e.id());
                o.addProperty("type", e.type());
                o.addProperty("key", e.valueRl());
                o.addProperty("top", e.top());
                arr.add(o);
            }
            Files.write(file(), gson.toJson(arr).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    private static void loadFromFile() {
        ENTRIES.clear();
        LAST_FILL.clear();
        Path p = file();
        if (!Files.isReadable(p)) return;
        try (var reader = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (root == null || !root.isJsonArray()) return;
            for (JsonElement el : root.getAsJsonArray()) {
                if (!el.isJsonObject()) continue;
                JsonObject o = el.getAsJsonObject();
                if (!o.has("id") || !o.has("type") || !o.has("key")) continue;
                String type = o.get("type").getAsString();
                String key = o.get("key").getAsString();
                String id = o.get("id").getAsString();
                // A missing top defaults to 10 and any value is clamped to 1..30, e.g. 0 becomes 1
                // and 50 becomes 30.
                int top = o.has("top") ? o.get("top").getAsInt() : 10;
                // Rejoining gives e.g. "killed:minecraft:zombie"; parse splits at the first colon,
                // keeps the already namespaced key and normalises case and French aliases, and
                // entries it rejects are skipped.
                StatSpec spec = StatSpec.parse(type + ":" + key);
                if (spec == null) continue;
                ENTRIES.put(id, new Entry(id, spec.type, spec.valueRl, Math.max(1, Math.min(30, top))));
            }
        } catch (Exception ignored) {
            // Any failure, such as malformed JSON or a non-numeric top, also discards entries
            // already read, so a damaged file loads as empty.
            ENTRIES.clear();
        }
    }
}
