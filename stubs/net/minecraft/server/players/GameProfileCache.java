// Stand-in for Minecraft 1.21.1 (not the real game): the names and ids of known players, from usercache.json.
package net.minecraft.server.players;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final Map<UUID, GameProfile> profiles = new HashMap<>();

    public GameProfileCache(Path file) throws IOException {
        if (!Files.isReadable(file)) return;
        for (JsonElement e : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            UUID id = UUID.fromString(o.get("uuid").getAsString());
            // Only uuid and name are read; the game's entries also carry an expiresOn date, which
            // this stub ignores.
            profiles.put(id, new GameProfile(id, o.get("name").getAsString()));
        }
    }

    public Optional<GameProfile> get(UUID id) {
        return Optional.ofNullable(profiles.get(id));
    }
}
