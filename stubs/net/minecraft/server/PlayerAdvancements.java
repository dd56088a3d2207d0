// Stand-in for Minecraft 1.21.1 (not the real game): a player's advancement progress, loaded from
// the world's advancements/<uuid>.json ({"minecraft:story/mine_stone":{"done":true}}) as the game
// saves it. A player with no file has done none.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;

public class PlayerAdvancements {
    private final Map<ResourceLocation, Boolean> done;

    public PlayerAdvancements(Path file) throws IOException {
        this.done = read(file);
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return new AdvancementProgress(done.getOrDefault(advancement.id(), false));
    }

    /** Each advancement id of a save file with its "done" flag; other keys (DataVersion) are not read. */
    static Map<ResourceLocation, Boolean> read(Path file) throws IOException {
        Map<ResourceLocation, Boolean> m = new HashMap<>();
        if (!Files.isReadable(file)) return m;
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8))
                .getAsJsonObject().entrySet()) {
            ResourceLocation id = ResourceLocation.tryParse(e.getKey());
            if (id == null || !e.getValue().isJsonObject()) continue;
            JsonElement d = e.getValue().getAsJsonObject().get("done");
            m.put(id, d != null && d.getAsBoolean());
        }
        return m;
    }
}
