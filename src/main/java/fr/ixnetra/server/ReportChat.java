/*
 * Renders a stats report as chat messages to a command source: a header, the state rows, then each
 * group, and optionally a clickable button that runs the GUI command. Rows not flagged inGame are
 * dropped everywhere. A row keyed as the last death can be followed by two teleport buttons that
 * run the tpbody command.
 */
package fr.ixnetra.server;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ReportChat {

    /**
     * Cap on rows printed per group; any rows beyond it are summarised in one trailing line.
     */
    private static final int MAX_LINES_PER_GROUP = 60;

    private ReportChat() {
    }

    public static void send(CommandSourceStack source, StatsService.Report r, boolean canOpenGui, boolean deathButtons) {
        final String targetName = r.targetName;
        line(source, Component.translatable("ixnetra.chat.header", targetName)
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        line(source, Component.translatable("ixnetra.grp.etat").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        for (StatsService.Row row : r.state) {
            if (!row.inGame()) continue;
            row(source, row);
            // The death buttons go right after the last-death row, so they appear only when that
            // row exists and is shown in game.
            if (deathButtons && "ixnetra.state.lastdeath".equals(row.trans())) {
                deathActions(source, targetName);
            }
        }

        for (StatsService.Group g : r.groups) {
            final List<StatsService.Row> all = g.rows().stream().filter(StatsService.Row::inGame).toList();
            // A group whose rows are all filtered out prints nothing, not even its heading.
            if (all.isEmpty()) continue;
            line(source, Component.translatable("ixnetra.grp." + g.id()).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            final int shown = Math.min(all.size(), MAX_LINES_PER_GROUP);
            for (int i = 0; i < shown; i++) row(source, all.get(i));
            // With 75 in-game rows, shown is 60 and this line reads "… +15 autre(s)".
            if (all.size() > shown) {
                line(source, Component.literal("  … +" + (all.size() - shown) + " autre(s)")
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            }
        }

        if (canOpenGui) {
            final MutableComponent button = Component.literal("[")
                    .append(Component.translatable("ixnetra.chat.gui_button"))
                    .append("]");
            // Clicking runs the gui command for the same target, so the click still goes through
            // that command's own permission check.
            button.withStyle(style -> style.withColor(ChatFormatting.GREEN)
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/ixnetra gui " + targetName)));
            final MutableComponent hint = Component.translatable("ixnetra.chat.gui_hint").withStyle(ChatFormatting.DARK_GRAY);
            hint.append(" ").append(button);
            line(source, hint);
        }
    }

    /**
     * Both buttons run tpbody for targetName: "me" moves the clicking player to the death spot,
     * and "joueur" moves the target player there.
     */
    private static void deathActions(CommandSourceStack source, String targetName) {
        final MutableComponent me = Component.literal("[")
                .append(Component.translatable("ixnetra.chat.tp_me_button")).append("]");
        me.withStyle(style -> style.withColor(ChatFormatting.GREEN)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/ixnetra tpbody " + targetName + " me")));

        final MutableComponent player = Component.literal("[")
                .append(Component.translatable("ixnetra.chat.tp_target_button")).append("]");
        player.withStyle(style -> style.withColor(ChatFormatting.AQUA)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/ixnetra tpbody " + targetName + " joueur")));

        final MutableComponent msg = Component.literal("   ")
                .append(Component.translatable("ixnetra.chat.tp_hint").withStyle(ChatFormatting.DARK_GRAY))
                .append(" ").append(me).append("  ").append(player);
        line(source, msg);
    }

    private static void line(CommandSourceStack source, Component component) {
        source.sendSystemMessage(component);
    }

    private static void row(CommandSourceStack source, StatsService.Row r) {
        // A non-empty translation key wins; otherwise the fallback text is shown literally.
        MutableComponent name = (r.trans() != null && !r.trans().isEmpty())
                ? Component.translatable(r.trans())
                : Component.literal(r.fallback());
        name.withStyle(ChatFormatting.WHITE);

        Component value;
        // Values starting with "$" are translation keys, so "$a.b" becomes the translated key
        // "a.b"; other values are printed as they are.
        if (r.value().startsWith("$")) {
            value = Component.translatable(r.value().substring(1));
        } else {
            value = Component.literal(r.value());
        }
        // copy() yields a mutable component, so both branches can be styled the same way.
        value = value.copy().withStyle(ChatFormatting.YELLOW);

        MutableComponent msg = Component.literal("  ").append(name)
                .append(Component.literal(" : ").withStyle(ChatFormatting.GRAY))
                .append(value);
        source.sendSystemMessage(msg);
    }
}
