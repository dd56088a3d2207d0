// Stand-in for Minecraft 1.21.1 (not the real game): a player's statistic values. The game's
// field is protected; the mod's access transformer makes it public, as it is here.
package net.minecraft.stats;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

public class StatsCounter {
    public final Object2IntMap<Stat<?>> stats = new Object2IntOpenHashMap<>();
}
