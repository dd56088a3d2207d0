// Stand-in for Minecraft 1.21.1 (not the real game): a player's statistics, loaded from the
// world's stats/<uuid>.json ({"stats":{"minecraft:mined":{"minecraft:stone":3}}}) as the game does.
package net.minecraft.stats;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ServerStatsCounter extends StatsCounter {

    public ServerStatsCounter(Path file) throws IOException {
        if (!Files.isReadable(file)) return;
        JsonObject types = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("stats");
        if (types == null) return;
        for (Map.Entry<String, JsonElement> t : types.entrySet()) {
            StatType<?> type = Stats.BY_ID.get(t.getKey());
            if (type != null) load(type, t.getValue().getAsJsonObject());
        }
    }

    private <T> void load(StatType<T> type, JsonObject values) {
        for (Map.Entry<String, JsonElement> v : values.entrySet()) {
            ResourceLocation id = ResourceLocation.tryParse(v.getKey());
            // Unknown ids still get a stat through getOrCreate, whereas the game skips ids its
            // registry does not hold.
            if (id != null) stats.put(type.get(type.getRegistry().getOrCreate(id)), v.getValue().getAsInt());
        }
    }
}
