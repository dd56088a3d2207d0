// Stand-in for Minecraft 1.21.1 (not the real game): something in the world that can run commands.
package net.minecraft.world.entity;

public abstract class Entity {
}
