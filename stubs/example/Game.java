// Start example (not part of the mod): plays the game's part. It loads the mod through its real
// entry point on the client (one process holding the integrated server, as in single player),
// starts a server on a run folder and takes the lines a person would type. See README.md.
package example;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.strictgaming.elite.holograms.neo21.hologram.HologramManager;

import fr.ixnetra.IxneTra;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class Game {
    private final Path runDir;
    private final Consumer<String> out;
    private final ModContainer container = new ModContainer(IxneTra.MODID);
    public MinecraftServer server;
    public Minecraft client;
    public CommandDispatcher<CommandSourceStack> clientCommands;
    private int mouseX = -1, mouseY = -1;

    /** Loads the mod. holograms: null when Elite Holograms is not loaded, else the ids of its holograms. */
    public Game(Path runDir, List<String> holograms, Consumer<String> out) throws IOException {
        this.runDir = runDir;
        this.out = out;
        FMLPaths.loadAbsolutePaths(runDir);
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        Set<String> mods = new HashSet<>(List.of("minecraft", "neoforge", IxneTra.MODID));
        if (holograms != null) {
            mods.add("eliteholograms");
            holograms.forEach(HologramManager::create);
        }
        new ModList(mods);
        net.minecraft.locale.Language.load(mods);
        IEventBus modBus = BusBuilder.builder().build();
        new IxneTra(modBus, container);
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    /** Starts the server on the run folder, with players.json's players online, the first at this client. */
    public void startServer() throws IOException {
        server = new MinecraftServer(runDir);
        server.chatLog = (who, message) -> out.accept("[" + who + "] " + chatText(message));
        JsonArray players = read(runDir.resolve("players.json")).getAsJsonArray();
        for (JsonElement e : players) server.getPlayerList().getPlayers().add(player(e.getAsJsonObject()));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        ServerPlayer first = server.getPlayerList().getPlayers().get(0);
        client = new Minecraft(runDir.toFile(), new LocalPlayer(first.getUUID(), first.getGameProfile().getName(),
                server.chatLog), new ClientPacketListener(first));
        clientCommands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        for (ModConfig c : container.getConfigs()) {
            Path file = server.getWorldPath(LevelResource.ROOT).resolve("serverconfig").resolve(c.fileName());
            if (!Files.exists(file)) {
                // A missing server config file loads an empty in-memory config and writes nothing
                // to disk, whereas NeoForge creates the file with its defaults.
                c.spec().load(Config.inMemory());
                continue;
            }
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                c.spec().load(TomlFormat.instance().createParser().parse(r));
            }
        }
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    public void stopServer() {
        // Only ServerStoppingEvent is posted; no ServerStoppedEvent follows, unlike a real server
        // shutdown.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    /** One typed line; then the open screen, if any, is drawn to screen.png. */
    public void input(String line) throws IOException {
        String[] w = line.trim().split("\\s+");
        if (line.startsWith("/")) {
            try {
                clientCommands.execute(line.substring(1), new CommandSourceStack(server, null, "client", 0));
            } catch (CommandSyntaxException notClientCommand) {
                client.getConnection().sendCommand(line.substring(1));
            }
        } else if (w[0].equals("tick")) {
            for (int i = 0; i < Integer.parseInt(w[1]); i++) {
                server.getAllLevels().forEach(ServerLevel::tick);
                // Each tick posts only ServerTickEvent.Post, after the levels tick; NeoForge also
                // posts ServerTickEvent.Pre before them, which never happens here.
                NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            }
        } else if (w[0].equals("click") && client.screen != null) {
            mouseX = Integer.parseInt(w[1]);
            mouseY = Integer.parseInt(w[2]);
            client.screen.mouseClicked(mouseX, mouseY, 0);
        } else if (w[0].equals("scroll") && client.screen != null) {
            client.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(w[1]));
        } else if (line.contains(": /")) {
            String who = line.substring(0, line.indexOf(": /"));
            String command = line.substring(line.indexOf(": /") + 2);
            ServerPlayer p = server.getPlayerList().getPlayerByName(who);
            if (who.equals("console")) server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
            else if (p != null) server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
            else out.accept("(no online player named " + who + ")");
        } else if (!line.isBlank()) {
            out.accept("(not understood: " + line + ")");
        }
        if (client.screen != null) client.saveScreen(runDir.resolve("screen.png").toFile(), mouseX, mouseY);
    }

    /** The text as the chat shows it, each clickable part followed by the command it runs in {}. */
    private static String chatText(Component c) {
        StringBuilder sb = new StringBuilder(c.getContents());
        for (Component s : c.getSiblings()) sb.append(chatText(s));
        if (c.getStyle().getClickEvent() != null) sb.append('{').append(c.getStyle().getClickEvent().getValue()).append('}');
        return sb.toString();
    }

    private static JsonElement read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
    }

    private ServerPlayer player(JsonObject o) throws IOException {
        UUID uuid = UUID.fromString(o.get("uuid").getAsString());
        ServerPlayer p = new ServerPlayer(server, new GameProfile(uuid, o.get("name").getAsString()), level(o, "dimension"),
                new ServerStatsCounter(server.getWorldPath(LevelResource.PLAYER_STATS_DIR).resolve(uuid + ".json")),
                new PlayerAdvancements(server.getWorldPath(LevelResource.PLAYER_ADVANCEMENTS_DIR).resolve(uuid + ".json")));
        p.permissionLevel = num(o, "permission", 0);
        if (o.has("gamemode")) p.gameMode.gameType = GameType.valueOf(o.get("gamemode").getAsString().toUpperCase(Locale.ROOT));
        double[] pos = pos(o.getAsJsonArray("pos"));
        p.x = pos[0];
        p.y = pos[1];
        p.z = pos[2];
        p.health = num(o, "health", p.health);
        p.absorption = num(o, "absorption", p.absorption);
        p.getFoodData().setFoodLevel(num(o, "food", p.getFoodData().getFoodLevel()));
        p.getFoodData().setSaturation(num(o, "saturation", p.getFoodData().getSaturationLevel()));
        p.armor = num(o, "armor", p.armor);
        JsonObject xp = o.has("xp") ? o.getAsJsonObject("xp") : new JsonObject();
        p.experienceLevel = num(xp, "level", 0);
        p.totalExperience = num(xp, "total", 0);
        p.experienceProgress = num(xp, "progress", 0.0F);
        p.airSupply = num(o, "air", p.airSupply);
        p.fireTicks = num(o, "fire", 0);
        p.sprinting = flag(o, "sprinting");
        p.swimming = flag(o, "swimming");
        p.getAbilities().flying = flag(o, "flying");
        p.fallFlying = flag(o, "gliding");
        if (o.has("respawn")) {
            p.respawnDimension = level(o.getAsJsonObject("respawn"), "dimension").dimension();
            p.respawnPosition = blockPos(o.getAsJsonObject("respawn"));
        }
        if (o.has("lastDeath")) {
            JsonObject d = o.getAsJsonObject("lastDeath");
            p.lastDeath = new GlobalPos(ResourceKey.create(d.get("dimension").getAsString()), blockPos(d));
        }
        JsonObject equipment = o.has("equipment") ? o.getAsJsonObject("equipment") : new JsonObject();
        for (String slot : equipment.keySet()) {
            EquipmentSlot s = EquipmentSlot.valueOf(slot.toUpperCase(Locale.ROOT));
            p.getInventory().setItem(s == EquipmentSlot.MAINHAND ? 0 : s.getIndex(), stack(equipment.getAsJsonObject(slot)));
        }
        JsonArray inventory = o.has("inventory") ? o.getAsJsonArray("inventory") : new JsonArray();
        for (int i = 0; i < inventory.size(); i++) p.getInventory().setItem(i + 1, stack(inventory.get(i).getAsJsonObject()));
        JsonArray effects = o.has("effects") ? o.getAsJsonArray("effects") : new JsonArray();
        for (JsonElement e : effects) {
            JsonObject fx = e.getAsJsonObject();
            ResourceLocation id = ResourceLocation.tryParse(fx.get("id").getAsString());
            p.effects.add(new MobEffectInstance(new Holder<>(new MobEffect(id), null), num(fx, "duration", 600), num(fx, "amplifier", 0)));
        }
        return p;
    }

    private ServerLevel level(JsonObject o, String key) {
        ServerLevel l = o.has(key) ? server.getLevel(ResourceKey.create(o.get(key).getAsString())) : null;
        return l != null ? l : server.getLevel(Level.OVERWORLD);
    }

    private static ItemStack stack(JsonObject o) {
        return new ItemStack(BuiltInRegistries.ITEM.getOrCreate(ResourceLocation.tryParse(o.get("id").getAsString())),
                num(o, "count", 1), num(o, "damage", 0), num(o, "maxDamage", 0));
    }

    private static double[] pos(JsonArray a) {
        return a == null ? new double[3] : new double[] { a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble() };
    }

    private static BlockPos blockPos(JsonObject o) {
        double[] p = pos(o.getAsJsonArray("pos"));
        return BlockPos.containing(p[0], p[1], p[2]);
    }

    private static int num(JsonObject o, String key, int def) {
        return o.has(key) ? o.get(key).getAsInt() : def;
    }

    private static float num(JsonObject o, String key, float def) {
        return o.has(key) ? o.get(key).getAsFloat() : def;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }
}
