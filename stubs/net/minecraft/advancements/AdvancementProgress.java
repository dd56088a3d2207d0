// Stand-in for Minecraft 1.21.1 (not the real game): a player's progress in one advancement.
package net.minecraft.advancements;

public record AdvancementProgress(boolean isDone) {
}
