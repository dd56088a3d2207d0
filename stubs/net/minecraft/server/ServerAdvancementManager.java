// Stand-in for Minecraft 1.21.1 (not the real game): the advancements the server has loaded. The
// stand-in has no data packs, so they are the ids met in the world's advancements/*.json files,
// read when the server starts.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return;
        List<Path> files;
        try (Stream<Path> s = Files.list(dir)) {
            files = s.filter(f -> f.toString().endsWith(".json")).sorted().toList();
        }
        for (Path f : files) {
            for (ResourceLocation id : PlayerAdvancements.read(f).keySet()) advancements.putIfAbsent(id, new AdvancementHolder(id));
        }
    }

    public Collection<AdvancementHolder> getAllAdvancements() { return advancements.values(); }
}
