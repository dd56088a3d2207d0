// Stand-in for Minecraft 1.21.1 (not the real game): a player's advancement progress. This
// stand-in server loads no advancement, so none is ever done.
package net.minecraft.server;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;

public class PlayerAdvancements {
    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return new AdvancementProgress(false);
    }
}
