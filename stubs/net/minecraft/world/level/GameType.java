// Stand-in for Minecraft 1.21.1 (not the real game): the game modes.
package net.minecraft.world.level;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public Component getLongDisplayName() {
        return Component.translatable("gameMode." + name().toLowerCase(Locale.ROOT));
    }
}
