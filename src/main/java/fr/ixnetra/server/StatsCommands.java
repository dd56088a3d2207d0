/*
 * Registers the player stats commands under two roots and runs them. The commands cover chat and
 * GUI views of a player's report, teleports to a player's last death point, config summaries, and
 * holo displays registered through HoloRegistry. The chat and GUI paths first require a player
 * source and require permission level 2 to view someone else. They then collect a report from
 * StatsService, which ReportChat prints or which is gzipped as JSON and sent to the viewer in an
 * OpenStatsPayload. The teleport, reload, config and holo branches are limited to permission level
 * 2 through requires.
 */
package fr.ixnetra.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import fr.ixnetra.Config;
import fr.ixnetra.network.OpenStatsPayload;
import fr.ixnetra.server.holo.HoloRegistry;
import fr.ixnetra.server.holo.HoloSupport;
import fr.ixnetra.server.holo.StatSpec;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class StatsCommands {

    private StatsCommands() {
    }

    /**
     * Both roots get identical trees, so "/stats" and "/ixnetra" behave the same.
     */
    public static void register(RegisterCommandsEvent event) {
        final CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(build(Commands.literal("ixnetra")));
        dispatcher.register(build(Commands.literal("stats")));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> build(
            LiteralArgumentBuilder<CommandSourceStack> root) {

        // The bare root shows the caller's own stats in chat; with a player argument it shows
        // another player's.
        root.executes(ctx -> chatSelf(ctx));
        root.then(Commands.argument("cible", EntityArgument.player())
                .executes(ctx -> chatTarget(ctx, EntityArgument.getPlayer(ctx, "cible"))));

        // The gui branch mirrors the chat branches but sends the report to the client screen
        // instead.
        root.then(Commands.literal("gui").executes(StatsCommands::guiSelf)
                .then(Commands.argument("cible", EntityArgument.player())
                        .executes(ctx -> guiTarget(ctx, EntityArgument.getPlayer(ctx, "cible")))));

        // "tpbody <joueur> me" moves the caller to that player's death point; "tpbody <joueur>
        // joueur" moves the named player there.
        root.then(Commands.literal("tpbody").requires(s -> s.hasPermission(2))
                .then(Commands.argument("joueur", EntityArgument.player())
                        .then(Commands.literal("me")
                                .executes(ctx -> tpBodyMe(ctx, EntityArgument.getPlayer(ctx, "joueur"))))
                        .then(Commands.literal("joueur")
                                .executes(ctx -> tpBodyTarget(ctx, EntityArgument.getPlayer(ctx, "joueur"))))));

        // reload and config only print values already held by Config.
        root.then(Commands.literal("reload").requires(s -> s.hasPermission(2))
                .executes(StatsCommands::reload));
        root.then(Commands.literal("config").requires(s -> s.hasPermission(2))
                .executes(StatsCommands::configSummary));

        // "holo <id> <stat>" binds a stat to an id. The greedy stat argument takes the rest of the
        // line, so holoWatch splits off a trailing top count. Suggestions come from HoloSupport's
        // example specs.
        root.then(Commands.literal("holo").requires(s -> s.hasPermission(2))
                .then(Commands.argument("id", StringArgumentType.word())
                        .then(Commands.argument("stat", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> {
                                    for (String ex : HoloSupport.exampleSpecs()) builder.suggest(ex);
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> holoWatch(ctx, StringArgumentType.getString(ctx, "stat")))))
                .then(Commands.literal("stop")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(StatsCommands::holoStop)))
                .then(Commands.literal("list")
                        .executes(StatsCommands::holoList)));
        return root;
    }

    private static int chatSelf(CommandContext<CommandSourceStack> ctx) {
        final ServerPlayer viewer = requirePlayer(ctx);
        return viewer == null ? 0 : chat(ctx, viewer);
    }

    private static int chatTarget(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        final ServerPlayer viewer = requirePlayer(ctx);
        if (viewer == null) return 0;
        if (!canTarget(viewer, target)) return 0;
        return chat(ctx, target);
    }

    private static int guiSelf(CommandContext<CommandSourceStack> ctx) {
        final ServerPlayer viewer = requirePlayer(ctx);
        return viewer == null ? 0 : gui(ctx, viewer);
    }

    private static int guiTarget(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        final ServerPlayer viewer = requirePlayer(ctx);
        if (viewer == null) return 0;
        if (!canTarget(viewer, target)) return 0;
        return gui(ctx, target);
    }

    /**
     * Viewing yourself is always allowed, while viewing another player needs permission level 2. A
     * refusal is reported to the viewer as a plain message, not as a command failure.
     */
    private static boolean canTarget(ServerPlayer viewer, ServerPlayer target) {
        if (viewer != target && !viewer.hasPermissions(2)) {
            viewer.sendSystemMessage(Component.translatable("ixnetra.chat.no_perm"));
            return false;
        }
        return true;
    }

    /**
     * Returns the executing player. If the source is not a player entity, such as the console, it
     * sends a failure and returns null.
     */
    private static ServerPlayer requirePlayer(CommandContext<CommandSourceStack> ctx) {
        final CommandSourceStack source = ctx.getSource();
        if (source.getEntity() instanceof ServerPlayer p) return p;
        source.sendFailure(Component.translatable("ixnetra.chat.need_player"));
        return null;
    }

    private static int chat(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        final CommandSourceStack source = ctx.getSource();
        final ServerPlayer viewer = requirePlayer(ctx);
        if (viewer == null) return 0;
        // The GUI button is offered to the target themself or to an op; the death buttons follow
        // the report's canTp flag.
        final boolean viewerOp = viewer.hasPermissions(2);
        final StatsService.Report report = StatsService.collect(target, viewer, source.getServer());
        ReportChat.send(source, report, viewer == target || viewerOp,
                report.canTp);
        return 1;
    }

    private static int gui(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        final CommandSourceStack source = ctx.getSource();
        final ServerPlayer viewer = requirePlayer(ctx);
        if (viewer == null) return 0;
        final StatsService.Report report = StatsService.collect(target, viewer, source.getServer());
        // The report is turned into JSON, encoded as UTF-8 and gzipped, matching the payload's
        // byte body; only the viewer receives it.
        final byte[] gzip = StatsService.gzip(StatsService.jsonString(report).getBytes(StandardCharsets.UTF_8));
        // The confirmation is sent right after the packet; the screen opens client-side once the
        // payload is handled.
        PacketDistributor.sendToPlayer(viewer, new OpenStatsPayload(report.targetName, gzip));
        viewer.sendSystemMessage(Component.translatable("ixnetra.chat.gui_open", report.targetName));
        return 1;
    }

    private static int tpBodyMe(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        final CommandSourceStack source = ctx.getSource();
        // The "me" branch needs a player to move, so console use fails here.
        if (!(source.getEntity() instanceof ServerPlayer admin)) {
            source.sendFailure(Component.translatable("ixnetra.chat.need_player"));
            return 0;
        }
        return teleportToBody(source, admin, target, false);
    }

    /**
     * No player source is needed here because the target is the one moved, so the console can use
     * this branch.
     */
    private static int tpBodyTarget(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        final CommandSourceStack source = ctx.getSource();
        return teleportToBody(source, target, target, true);
    }

    private static int teleportToBody(CommandSourceStack source, ServerPlayer toMove,
                                      ServerPlayer deadRef, boolean movingIsTarget) {
        // deadRef supplies the death point and toMove is who gets teleported: the admin for "me",
        // or the dead player for "joueur".
        final Optional<GlobalPos> death = deadRef.getLastDeathLocation();
        if (death.isEmpty()) {
            source.sendFailure(Component.translatable("ixnetra.chat.tp_error", deadRef.getGameProfile().getName()));
            return 0;
        }
        final GlobalPos gp = death.get();
        final ResourceKey<Level> dimKey = gp.dimension();
        final ServerLevel dest = source.getServer().getLevel(dimKey);
        // The recorded dimension may not exist on this server, in which case nothing is moved.
        if (dest == null) {
            source.sendFailure(Component.translatable("ixnetra.chat.tp_dim_error", dimKey.location().toString()));
            return 0;
        }
        final BlockPos p = gp.pos();
        // Adding 0.5 puts the player at the centre of the death block; the current yaw and pitch
        // are kept.
        toMove.teleportTo(dest, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                toMove.getYRot(), toMove.getXRot());
        if (movingIsTarget) {
            toMove.sendSystemMessage(Component.translatable("ixnetra.chat.tp_player_done",
                    deadRef.getGameProfile().getName()));
        } else {
            toMove.sendSystemMessage(Component.translatable("ixnetra.chat.tp_self_done",
                    deadRef.getGameProfile().getName()));
        }
        // Passing true also broadcasts the success line to other operators.
        source.sendSuccess(() -> Component.translatable("ixnetra.chat.tp_success",
                toMove.getGameProfile().getName(), deadRef.getGameProfile().getName()), true);
        return 1;
    }

    /**
     * Reports the counts of active state entries, groups and custom entries for the GAME and SITE
     * contexts as read from Config.
     */
    private static int reload(CommandContext<CommandSourceStack> ctx) {
        final CommandSourceStack s = ctx.getSource();
        s.sendSuccess(() -> Component.translatable("ixnetra.config.reload_done",
                Config.etatActives(Config.Ctx.GAME), Config.groupesActives(Config.Ctx.GAME),
                Config.customActives(Config.Ctx.GAME),
                Config.etatActives(Config.Ctx.SITE), Config.groupesActives(Config.Ctx.SITE),
                Config.customActives(Config.Ctx.SITE)), true);
        return 1;
    }

    private static int configSummary(CommandContext<CommandSourceStack> ctx) {
        final CommandSourceStack source = ctx.getSource();
        source.sendSuccess(() -> Component.translatable("ixnetra.config.header"), true);
        // Same counts as reload, plus Config.mods for each context.
        source.sendSuccess(() -> Component.translatable("ixnetra.config.summary",
                Config.etatActives(Config.Ctx.GAME), Config.groupesActives(Config.Ctx.GAME),
                Config.customActives(Config.Ctx.GAME), Config.mods(Config.Ctx.GAME),
                Config.etatActives(Config.Ctx.SITE), Config.groupesActives(Config.Ctx.SITE),
                Config.customActives(Config.Ctx.SITE), Config.mods(Config.Ctx.SITE)), true);
        return 1;
    }

    private static int holoWatch(CommandContext<CommandSourceStack> ctx, String rawStat) {
        final CommandSourceStack source = ctx.getSource();
        // Fails early when the holo mod is absent, before the id or spec is read.
        if (!HoloSupport.isModPresent()) {
            source.sendFailure(Component.translatable("ixnetra.holo.not_installed"));
            return 0;
        }
        final String id = StringArgumentType.getString(ctx, "id");

        // A trailing number after the stat sets how many entries are shown (1..30)
        int top = 10;
        String specStr = rawStat.trim();
        final int lastSpace = specStr.lastIndexOf(' ');
        // For "X 45" the tail "45" is clamped to 30 and the spec becomes "X", while a single word
        // keeps top at 10. A digit run too long for an int leaves top at 10 but is still stripped
        // from the spec.
        if (lastSpace > 0) {
            final String tail = specStr.substring(lastSpace + 1).trim();
            if (!tail.isEmpty() && tail.chars().allMatch(Character::isDigit)) {
                try {
                    top = Math.max(1, Math.min(30, Integer.parseInt(tail)));
                } catch (NumberFormatException ignored) {
                }
                specStr = specStr.substring(0, lastSpace).trim();
            }
        }
        // StatSpec.parse returns null for a spec it cannot read, which aborts with nothing
        // registered.
        final StatSpec spec = StatSpec.parse(specStr);
        if (spec == null) {
            source.sendFailure(Component.translatable("ixnetra.holo.invalid_stat"));
            return 0;
        }
        // Effectively final copy of top, for use inside the message lambda.
        final int shownTop = top;
        final String status = HoloRegistry.register(source.getServer(), id, spec, top);
        // A null status means success. The known codes get their own messages, and any other code
        // is shown inside the generic error message.
        if (status == null) {
            source.sendSuccess(() -> Component.translatable("ixnetra.holo.filled", id, shownTop), true);
            return 1;
        }
        switch (status) {
            case "not_found" -> source.sendFailure(Component.translatable("ixnetra.holo.not_found", id));
            case "not_installed" -> source.sendFailure(Component.translatable("ixnetra.holo.not_installed"));
            default -> source.sendFailure(Component.translatable("ixnetra.holo.error", status));
        }
        return 0;
    }

    private static int holoStop(CommandContext<CommandSourceStack> ctx) {
        final CommandSourceStack source = ctx.getSource();
        final String id = StringArgumentType.getString(ctx, "id");
        // Fails with a message when no holo is registered under that id.
        if (HoloRegistry.stop(id)) {
            source.sendSuccess(() -> Component.translatable("ixnetra.holo.stopped", id), true);
            return 1;
        }
        source.sendFailure(Component.translatable("ixnetra.holo.stop_none", id));
        return 0;
    }

    private static int holoList(CommandContext<CommandSourceStack> ctx) {
        final CommandSourceStack source = ctx.getSource();
        // An empty registry still counts as success, with a single "none" line.
        if (HoloRegistry.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("ixnetra.holo.list_none"), true);
            return 1;
        }
        source.sendSuccess(() -> Component.translatable("ixnetra.holo.list_header"), true);
        // Each entry is listed with its id, its short spec and its top count.
        for (HoloRegistry.Entry e : HoloRegistry.all()) {
            final String spec = shortSpec(e);
            source.sendSuccess(() -> Component.translatable("ixnetra.holo.list_entry", e.id(), spec, e.top()), true);
        }
        return 1;
    }

    private static String shortSpec(HoloRegistry.Entry e) {
        // Drops the namespace of valueRl: for valueRl "ns:path" and type "t" the result is
        // "t:path", and a value without a colon is kept whole.
        final int i = e.valueRl().indexOf(':');
        final String path = i >= 0 ? e.valueRl().substring(i + 1) : e.valueRl();
        return e.type() + ":" + path;
    }
}
