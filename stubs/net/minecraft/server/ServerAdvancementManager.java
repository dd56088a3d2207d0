// Stand-in for Minecraft 1.21.1 (not the real game): the advancements the server has loaded
// (none here: the stand-in has no data packs).
package net.minecraft.server;

import java.util.Collection;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;

public class ServerAdvancementManager {
    public Collection<AdvancementHolder> getAllAdvancements() { return List.of(); }
}
