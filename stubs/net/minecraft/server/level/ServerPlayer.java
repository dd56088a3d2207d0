// Stand-in for Minecraft 1.21.1 (not the real game): an online player on the server. Its state is
// held in plain fields that the game (here the start example) sets.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Entity {
    private final MinecraftServer server;
    private final GameProfile profile;
    private final ServerStatsCounter stats;
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final PlayerAdvancements advancements;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public final List<MobEffectInstance> effects = new ArrayList<>();

    public ServerLevel level;
    public double x, y, z;
    public float yRot, xRot;
    public int permissionLevel;
    public float health = 20.0F, absorption;
    public int armor, airSupply = 300, fireTicks;
    public boolean sprinting, swimming, fallFlying;
    public int experienceLevel, totalExperience;
    public float experienceProgress;
    public BlockPos respawnPosition;
    public ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    public GlobalPos lastDeath;

    public ServerPlayer(MinecraftServer server, GameProfile profile, ServerLevel level, ServerStatsCounter stats,
            PlayerAdvancements advancements) {
        this.server = server;
        this.profile = profile;
        this.level = level;
        this.stats = stats;
        this.advancements = advancements;
    }

    public MinecraftServer getServer() { return server; }

    public GameProfile getGameProfile() { return profile; }

    public Component getName() { return Component.literal(profile.getName()); }

    public UUID getUUID() { return profile.getId(); }

    public String getStringUUID() { return profile.getId().toString(); }

    public ServerLevel serverLevel() { return level; }

    /**
     * Compares against the plain permissionLevel field, whereas the game asks the server for the
     * permission level of the player's profile.
     */
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, profile.getName(), permissionLevel);
    }

    /**
     * Only hands the message to the server's chatLog with the player's name, whereas the game
     * sends it to the player's client.
     */
    public void sendSystemMessage(Component message) {
        server.chatLog.accept(profile.getName(), message);
    }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    /**
     * Only sets the level, position and rotation, whereas the game also sends the move to the
     * client.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Optional<GlobalPos> getLastDeathLocation() { return Optional.ofNullable(lastDeath); }

    public float getHealth() { return health; }

    /**
     * Fixed at 20, whereas the game reads it from the player's max health attribute.
     */
    public float getMaxHealth() { return 20.0F; }

    public float getAbsorptionAmount() { return absorption; }

    public FoodData getFoodData() { return foodData; }

    public int getArmorValue() { return armor; }

    public int getAirSupply() { return airSupply; }

    public int getMaxAirSupply() { return 300; }

    public int getRemainingFireTicks() { return fireTicks; }

    public boolean isSprinting() { return sprinting; }

    public boolean isSwimming() { return swimming; }

    public boolean isFallFlying() { return fallFlying; }

    public Abilities getAbilities() { return abilities; }

    public BlockPos getRespawnPosition() { return respawnPosition; }

    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }

    public PlayerAdvancements getAdvancements() { return advancements; }

    public Inventory getInventory() { return inventory; }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getItem(slot == EquipmentSlot.MAINHAND ? inventory.selected : slot.getIndex());
    }

    public Collection<MobEffectInstance> getActiveEffects() { return effects; }

    public ServerStatsCounter getStats() { return stats; }
}
