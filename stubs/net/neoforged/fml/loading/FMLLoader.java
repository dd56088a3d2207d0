// Stand-in for NeoForge's FML (not the real loader): this stand-in game is always the client,
// holding the integrated server, as in single player.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLLoader {
    private FMLLoader() {}

    public static Dist getDist() { return Dist.CLIENT; }
}
