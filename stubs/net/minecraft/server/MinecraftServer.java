// Stand-in for Minecraft 1.21.1 (not the real game): the integrated server, its world folder,
// levels, players and commands. Chat lines reach chatLog as (recipient, message).
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache;
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements;
    public Difficulty difficulty = Difficulty.NORMAL;
    public BiConsumer<String, Component> chatLog = (recipient, message) -> { };

    /** A server run from serverDir, with its world in serverDir/world and usercache.json beside it. */
    public MinecraftServer(Path serverDir) throws IOException {
        this.worldDir = serverDir.resolve("world");
        this.profileCache = new GameProfileCache(serverDir.resolve("usercache.json"));
        this.advancements = new ServerAdvancementManager(getWorldPath(LevelResource.PLAYER_ADVANCEMENTS_DIR));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, "minecraft:plains"));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, "minecraft:nether_wastes"));
        levels.put(Level.END, new ServerLevel(this, Level.END, "minecraft:the_end"));
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public GameProfileCache getProfileCache() { return profileCache; }

    public Commands getCommands() { return commands; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    /** The server console: no entity, permission level 4. */
    public CommandSourceStack createCommandSourceStack() {
        // The console source here is named "console"; the game names it "Server", likewise with
        // permission level 4 and no entity.
        return new CommandSourceStack(this, null, "console", 4);
    }
}
