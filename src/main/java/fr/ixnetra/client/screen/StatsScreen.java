/*
 * Turns a JSON stats report for one named target into a screen of collapsible sections that
 * scrolls with the mouse wheel. The constructor parses the "state" array and each entry of
 * "groups" into sections of rows. It drops rows whose "g" flag is false and sections left with no
 * rows. Which sections are open is restored from a static id set shared by every instance. The
 * section heights, header hit-testing and drawing all stack content the same way, starting at
 * CONTENT_TOP minus scroll. The TP click zones are rebuilt on each frame and read by mouseClicked,
 * so a click acts on the last frame drawn.
 */
package fr.ixnetra.client.screen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.ixnetra.client.ExportHtml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Écran de statistiques Ixnetra : en-tête teinté avec titre, barre de
 * boutons (déplier/replier tout, exporter HTML, actualiser, fermer), et un
 * corps de groupes/lignes repliables défilant à la molette.
 */
public class StatsScreen extends Screen {
    /**
     * ROW_H is the height of a data row and of a TP bar, and also the number of pixels scrolled
     * per wheel notch.
     */
    private static final int ROW_H = 18;
    private static final int HEADER_H = 26;
    private static final int CONTENT_TOP = 40;
    private static final int BOTTOM_HINT_H = 16;

    /**
     * Colours are ARGB ints with alpha in the high byte, so the background and the header band are
     * translucent.
     */
    private static final int COLOR_BG = 0xCC101018;
    private static final int COLOR_HEADER_BAND = 0x99000000;
    private static final int COLOR_TITLE = 0xFFFFD24D;
    private static final int COLOR_SECTION = 0xFFFFAA00;
    private static final int COLOR_NAME = 0xFFE6E6E6;
    private static final int COLOR_VALUE = 0xFFF5E27A;
    private static final int COLOR_HINT = 0xFF8A8A8A;
    private static final int COLOR_BTN_BASE = 0xFF20202A;
    private static final int COLOR_BTN_HOVER = 0xFF33334A;
    private static final int COLOR_BTN_BORDER = 0xFF6A6A7A;

    /** Sections déjà dépliées, conservées entre réouvertures de l'écran. */
    private static final Set<String> EXPANDED = new HashSet<>();

    /**
     * The target name is reused in the title, in the refresh and tpbody commands, and in the HTML
     * export.
     */
    private final String targetName;
    private final JsonObject reportJson;
    /**
     * When "canTp" is absent this is false; when true, each death row gains a TP bar below it,
     * which changes section heights.
     */
    private final boolean canTp;

    /**
     * A section id keys both the static EXPANDED set and the translation key "ixnetra.grp." + id.
     */
    private static final class Section {
        final String id;
        final String title;
        /**
         * A section holds at least one row once it is added to the sections list.
         */
        final List<RowEntry> rows = new ArrayList<>();
        boolean expanded;

        Section(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    /**
     * icon is null rather than ItemStack.EMPTY when the row has no item, and drawRow tests for
     * null.
     */
    private static final class RowEntry {
        final String name;
        final String value;
        final ItemStack icon;
        /** Ligne « Dernière mort » : ses boutons de TP apparaissent sous elle. */
        final boolean deathRow;

        RowEntry(String name, String value, ItemStack icon, boolean deathRow) {
            this.name = name;
            this.value = value;
            this.icon = icon;
            this.deathRow = deathRow;
        }
    }

    /**
     * The state section comes first, followed by the groups in JSON order.
     */
    private final List<Section> sections = new ArrayList<>();
    /**
     * The cache is per instance and also stores the fallback for untranslated keys. An
     * untranslated "a" asked first with fallback "x" and later with "y" returns "x" both times.
     */
    private final Map<String, String> translationCache = new HashMap<>();
    /**
     * Scroll offset in pixels from the top, kept within [0, maxScroll]; it is a double because
     * wheel amounts can be fractional.
     */
    private double scroll;
    /**
     * These bounds are zero until init runs, and they are recomputed on each init.
     */
    private int contentBottom;
    private int contentLeft;
    private int contentRight;
    private int maxScroll;

    public StatsScreen(JsonObject root, String targetName) {
        super(Component.translatable("ixnetra.gui.title", targetName));
        this.targetName = targetName;
        this.reportJson = root;
        this.canTp = root.has("canTp") && root.get("canTp").getAsBoolean();

        // The state section uses a fixed key with a French fallback title.
        Section state = new Section("etat", localize("ixnetra.grp.etat", "État actuel"));
        // A missing "state" or "groups" array is treated as empty.
        JsonArray stateRows = root.has("state") ? root.getAsJsonArray("state") : new JsonArray();
        for (JsonElement e : stateRows) {
            RowEntry re = parseRow(e.getAsJsonObject());
            if (re != null) state.rows.add(re);
        }
        // Sections with no rows are dropped, so a report with nothing displayable shows the
        // empty-report hint instead.
        if (!state.rows.isEmpty()) sections.add(state);

        JsonArray groups = root.has("groups") ? root.getAsJsonArray("groups") : new JsonArray();
        for (JsonElement g : groups) {
            JsonObject gj = g.getAsJsonObject();
            String id = gj.get("id").getAsString();
            Section sec = new Section(id, localize("ixnetra.grp." + id, id));
            JsonArray rows = gj.getAsJsonArray("rows");
            for (JsonElement r : rows) {
                RowEntry re = parseRow(r.getAsJsonObject());
                if (re != null) sec.rows.add(re);
            }
            if (!sec.rows.isEmpty()) sections.add(sec);
        }

        // Restores the open state saved by earlier screens under the same section id.
        for (Section s : sections) s.expanded = EXPANDED.contains(s.id);
    }

    private RowEntry parseRow(JsonObject o) {
        // Only an explicit "g": false hides a row; a missing flag counts as true.
        boolean game = !o.has("g") || o.get("g").getAsBoolean();
        if (!game) return null;

        // Field keys: t is the type, i the icon id, y the translation key, x the fallback, v the
        // value. safe() maps missing, null or empty fields to the default.
        String type = safe(o, "t", "plain");
        String iconId = safe(o, "i", "");
        String trans = safe(o, "y", "");
        String fallback = safe(o, "x", "");
        String value = safe(o, "v", "");
        // A value starting with "$" is a translation key, and the key itself is the fallback.
        // "$foo.bar" gives the translation of foo.bar, or "foo.bar" when none exists.
        if (value.startsWith("$")) {
            value = localize(value.substring(1), value.substring(1));
        }

        ItemStack icon = ItemStack.EMPTY;
        // An icon is built only for type "item" with a parseable id whose lookup yields a
        // non-null, non-air item.
        if ("item".equals(type) && !iconId.isEmpty()) {
            ResourceLocation rl = ResourceLocation.tryParse(iconId);
            if (rl != null) {
                Item item = BuiltInRegistries.ITEM.get(rl);
                if (item != null && item != Items.AIR) icon = new ItemStack(item);
            }
        }

        String name;
        if (!icon.isEmpty()) {
            String hover = icon.getHoverName().getString();
            String key = icon.getItem().getDescriptionId();
            // A hover name equal to the description id means the item has no translation, so the
            // fallback is used, or the raw id when there is no fallback.
            name = hover.equals(key) ? (fallback.isEmpty() ? iconId : fallback) : hover;
        } else {
            // Without an icon, the name comes from the translation key, falling back to x and then
            // to the icon id.
            name = localize(trans, fallback.isEmpty() ? iconId : fallback);
        }

        // Death rows are recognised by their translation key, not by their type.
        boolean death = "ixnetra.state.lastdeath".equals(trans);
        return new RowEntry(name, value, icon.isEmpty() ? null : icon, death);
    }

    /**
     * Missing, JSON-null and empty-string fields all yield def; numbers and booleans come back in
     * their string form.
     */
    private static String safe(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return def;
        String s = e.getAsString();
        return s.isEmpty() ? def : s;
    }

    private String localize(String key, String fallback) {
        if (key == null || key.isEmpty()) return fallback;
        String cached = translationCache.get(key);
        if (cached != null) return cached;
        String translated = Component.translatable(key).getString();
        // A translation equal to its key means no translation exists, so the fallback is used
        // instead.
        String result = translated.equals(key) ? fallback : translated;
        translationCache.put(key, result);
        return result;
    }

    @Override
    protected void init() {
        // All buttons sit at y 6, inside the 40-pixel header band drawn in render.
        int btnY = 6;
        addRenderableWidget(Button.builder(Component.translatable("ixnetra.gui.expand_all"), b -> setAll(true))
                .bounds(10, btnY, 90, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("ixnetra.gui.collapse_all"), b -> setAll(false))
                .bounds(104, btnY, 96, 20).build());

        int closeW = 92;
        int refreshW = 62;
        int siteW = 104;
        // Right-hand buttons are laid out from the right edge with 6-pixel gaps. At width 400,
        // close sits at x 308, refresh at 240 and export at 130.
        addRenderableWidget(Button.builder(Component.translatable("ixnetra.gui.export_html"),
                        b -> ExportHtml.export(minecraft, reportJson, targetName))
                .bounds(width - closeW - 6 - refreshW - 6 - siteW, btnY, siteW, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("ixnetra.gui.refresh"), b -> refresh())
                .bounds(width - closeW - 6 - refreshW, btnY, refreshW, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("ixnetra.gui.close"), b -> minecraft.setScreen(null))
                .bounds(width - closeW, btnY, closeW, 20).build());

        // The content area is inset 10 pixels on each side and ends above the hint line with a
        // 4-pixel margin.
        contentLeft = 10;
        contentRight = width - 10;
        contentBottom = height - BOTTOM_HINT_H - 4;
        // This must run after the bounds are set, because maxScroll depends on contentBottom.
        recomputeScroll();
    }

    /**
     * Sends "ixnetra gui <target>" only when a connection exists; this method does not change the
     * screen's own data.
     */
    private void refresh() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() != null) mc.getConnection().sendCommand("ixnetra gui " + targetName);
    }

    /**
     * Updates both each section's flag and the static set, then rescales the scroll range because
     * the heights change.
     */
    private void setAll(boolean expanded) {
        for (Section s : sections) {
            s.expanded = expanded;
            if (expanded) EXPANDED.add(s.id); else EXPANDED.remove(s.id);
        }
        recomputeScroll();
    }

    /**
     * An expanded section with 3 rows, one of them a death row, and canTp set measures 26 + 3×18 +
     * 18 = 98; a collapsed section is 26.
     */
    private int sectionHeight(Section s) {
        int h = HEADER_H;
        if (s.expanded) {
            h += s.rows.size() * ROW_H;
            // Avec canTp, chaque ligne « Dernière mort » porte sous elle une barre de TP.
            if (canTp) {
                for (RowEntry r : s.rows) {
                    if (r.deathRow) h += ROW_H;
                }
            }
        }
        return h;
    }

    private void recomputeScroll() {
        int total = 0;
        for (Section s : sections) total += sectionHeight(s);
        // With a total of 500 and contentBottom 220, the viewport is 180 and maxScroll is 320.
        int viewport = Math.max(0, contentBottom - CONTENT_TOP);
        maxScroll = Math.max(0, total - viewport);
        // Re-clamping keeps the view in range after collapsing shrinks the content.
        scroll = clamp(scroll, 0, maxScroll);
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /** Demande au serveur le TP vers le corps, puis ferme l'écran. */
    private void tpToBody(String mode) {
        // mode comes from a TpHit and is "me" or "joueur"; the screen closes even when no command
        // could be sent.
        Minecraft mc = this.minecraft;
        if (mc != null && mc.getConnection() != null) {
            mc.getConnection().sendCommand("ixnetra tpbody " + targetName + " " + mode);
        }
        if (mc != null) mc.setScreen(null);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen in single player.
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button acts here. TP zones are tested before headers; other clicks,
        // including those on widgets, go to super.
        if (button == 0) {
            // TP du corps : déclenché par les zones enregistrées au rendu.
            for (TpHit h : tpHits) {
                if (h.contains(mouseX, mouseY)) {
                    tpToBody(h.mode);
                    return true;
                }
            }
            // A click on a header toggles that section and saves its state in the static set.
            int idx = sectionAt(mouseX, mouseY);
            if (idx >= 0) {
                Section s = sections.get(idx);
                s.expanded = !s.expanded;
                if (s.expanded) EXPANDED.add(s.id); else EXPANDED.remove(s.id);
                recomputeScroll();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Section dont l'en-tête est sous le curseur, -1 sinon. Reprend
     * l'empilement du rendu — y compris les barres de TP sous les lignes
     * « Dernière mort » — sinon les en-têtes suivants seraient décalés.
     */
    private int sectionAt(double mouseX, double mouseY) {
        // Clicks outside the clipped content area are ignored, so a header scrolled partly out of
        // view responds only on its visible part.
        if (mouseX < contentLeft || mouseX > contentRight
                || mouseY < CONTENT_TOP || mouseY > contentBottom) return -1;
        double y = CONTENT_TOP - scroll;
        for (int i = 0; i < sections.size(); i++) {
            Section s = sections.get(i);
            double top = y;
            y += sectionHeight(s);
            // Only the header strip counts; clicks on rows fall through.
            if (mouseY >= top && mouseY < top + HEADER_H) return i;
        }
        return -1;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (maxScroll > 0) {
            // A positive vertical amount (wheel up) lowers scroll. The event is consumed only when
            // there is something to scroll.
            scroll = clamp(scroll - (verticalAmount * ROW_H), 0, maxScroll);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Background fills go first so that super.render draws the buttons on top of them.
        g.fill(0, 0, width, height, COLOR_BG);
        g.fill(0, 0, width, CONTENT_TOP, COLOR_HEADER_BAND);
        super.render(g, mouseX, mouseY, partialTick);

        Component title = Component.translatable("ixnetra.gui.title", targetName);
        g.drawCenteredString(font, title, width / 2, 14, COLOR_TITLE);

        if (sections.isEmpty()) {
            g.drawCenteredString(font, Component.translatable("ixnetra.gui.empty"), width / 2, 60, COLOR_HINT);
        } else {
            drawContent(g, mouseX, mouseY);
        }

        // The scroll hint is drawn whether or not the content overflows.
        g.drawCenteredString(font, Component.translatable("ixnetra.gui.scroll"), width / 2, height - BOTTOM_HINT_H + 3, COLOR_HINT);
    }

    /**
     * Zones cliquables des boutons de TP : enregistrées pendant le rendu
     * (coordonnées écran + mode), consultées dans {@link #mouseClicked}.
     */
    private static final class TpHit {
        /**
         * The rectangle is half-open: x1 and y1 are inclusive, x2 and y2 exclusive.
         */
        final int x1, y1, x2, y2;
        final String mode;

        TpHit(int x1, int y1, int x2, int y2, String mode) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.mode = mode;
        }

        boolean contains(double x, double y) {
            return x >= x1 && x < x2 && y >= y1 && y < y2;
        }
    }

    /**
     * Cleared at the start of each drawContent; it is left untouched while there are no sections.
     */
    private final List<TpHit> tpHits = new ArrayList<>();

    private void drawContent(GuiGraphics g, int mouseX, int mouseY) {
        // The scissor clips rows and headers to the content area until disableScissor is called.
        g.enableScissor(contentLeft, CONTENT_TOP, contentRight, contentBottom);
        tpHits.clear();
        double y = CONTENT_TOP - scroll;
        for (Section sec : sections) {
            double headerY = y;
            y += HEADER_H;
            // Headers are drawn only when they overlap the viewport, but y always advances so that
            // the stacking matches sectionHeight.
            if (headerY + HEADER_H >= CONTENT_TOP && headerY <= contentBottom) {
                drawHeader(g, sec, (int) Math.round(headerY));
            }
            if (sec.expanded) {
                for (RowEntry row : sec.rows) {
                    double rowY = y;
                    y += ROW_H;
                    boolean mainVisible = rowY + ROW_H >= CONTENT_TOP && rowY <= contentBottom;
                    boolean extraDeath = canTp && row.deathRow;
                    if (mainVisible) drawRow(g, row, (int) Math.round(rowY), mouseX, mouseY);
                    if (extraDeath) {
                        // The TP bar is drawn when its row is visible or when the bar itself
                        // overlaps the viewport. Its height is added in every case, as
                        // sectionHeight does.
                        if (mainVisible || (rowY + ROW_H + ROW_H >= CONTENT_TOP
                                && rowY + ROW_H <= contentBottom)) {
                            drawTpActions(g, (int) Math.round(rowY) + ROW_H, mouseX, mouseY);
                        }
                        y += ROW_H;
                    }
                }
            }
        }
        g.disableScissor();

        if (maxScroll > 0) {
            int viewport = contentBottom - CONTENT_TOP;
            // The bar height is proportional to viewport over total, with a minimum of 24. With
            // viewport 180 and maxScroll 320: 180×180/500 = 64.8, giving 64.
            int barH = Math.max(24, (int) (viewport * (viewport / (double) (viewport + maxScroll))));
            // At scroll 320 the bar top is 40 + 116 = 156, so its bottom meets contentBottom at
            // 220.
            int barY = CONTENT_TOP + (int) ((viewport - barH) * (scroll / maxScroll));
            g.fill(width - 4, barY, width - 1, barY + barH, 0x88FFFFFF);
        }
    }

    /**
     * Paints a tinted header strip with a 1-pixel separator on its last line, then the arrow, the
     * bold title and the right-aligned row count.
     */
    private void drawHeader(GuiGraphics g, Section sec, int ry) {
        g.fill(contentLeft, ry, contentRight, ry + HEADER_H - 1, 0x2A2A2333);
        g.fill(contentLeft, ry + HEADER_H - 1, contentRight, ry + HEADER_H, 0xFF444444);

        String arrow = sec.expanded ? "▼" : "▶";
        g.drawString(font, arrow, contentLeft + 4, ry + 6, COLOR_SECTION);
        g.drawString(font, Component.literal(sec.title).withStyle(ChatFormatting.BOLD),
                contentLeft + 18, ry + 6, COLOR_TITLE);
        String count = "(" + sec.rows.size() + ")";
        g.drawString(font, count, contentRight - font.width(count) - 4, ry + 6, COLOR_HINT);
    }

    private void drawRow(GuiGraphics g, RowEntry row, int y, int mouseX, int mouseY) {
        // An icon takes 18 pixels (a 16-pixel item plus padding); without one, the text starts 2
        // pixels in.
        int iconW = row.icon != null ? 18 : 2;
        if (row.icon != null) g.renderItem(row.icon, contentLeft + 1, y + 1);
        int textX = contentLeft + iconW;

        int valueWidth = font.width(row.value);
        // The name gets whatever width remains after the right-aligned value and an 8-pixel gap.
        int maxNameWidth = (contentRight - textX) - valueWidth - 8;
        String name = truncate(row.name, maxNameWidth);
        g.drawString(font, Component.literal(name), textX, y + 4, COLOR_NAME);
        g.drawString(font, Component.literal(row.value), contentRight - valueWidth, y + 4, COLOR_VALUE);

    }

    /** Barre de TP sous une ligne « dernière mort ». */
    private void drawTpActions(GuiGraphics g, int ay, int mouseX, int mouseY) {
        // Two buttons sized to their label plus 14 pixels and set 8 pixels apart; each registers a
        // click zone for the mode that tpToBody sends.
        String l1 = Component.translatable("ixnetra.gui.tp_me").getString();
        String l2 = Component.translatable("ixnetra.gui.tp_target").getString();
        int w1 = font.width(l1) + 14;
        int w2 = font.width(l2) + 14;
        int x = contentLeft + 2;
        int h = ROW_H - 4;
        drawButton(g, x, ay + 1, w1, h, l1, mouseX, mouseY);
        addTpHit(x, ay + 1, x + w1, ay + 1 + h, "me");
        x += w1 + 8;
        drawButton(g, x, ay + 1, w2, h, l2, mouseX, mouseY);
        addTpHit(x, ay + 1, x + w2, ay + 1 + h, "joueur");
    }

    /** Enregistre la partie visible du hit, bornée à la zone de contenu (sinon elle « fuirait » sur l'en-tête). */
    private void addTpHit(int x1, int y1, int x2, int y2, String mode) {
        // A zone from y 30 to 44 becomes 40 to 44. A zone wholly outside the content area is not
        // added.
        int t = Math.max(y1, CONTENT_TOP);
        int b = Math.min(y2, contentBottom);
        if (t < b) tpHits.add(new TpHit(x1, t, x2, b, mode));
    }

    private void drawButton(GuiGraphics g, int x, int y, int w, int h, String label, int mouseX, int mouseY) {
        // The hover test uses the same half-open bounds as TpHit.contains.
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        g.fill(x, y, x + w, y + h, hover ? COLOR_BTN_HOVER : COLOR_BTN_BASE);
        g.fill(x, y, x + w, y + 1, COLOR_BTN_BORDER);
        g.fill(x, y + h - 1, x + w, y + h, COLOR_BTN_BORDER);
        g.fill(x, y, x + 1, y + h, COLOR_BTN_BORDER);
        g.fill(x + w - 1, y, x + w, y + h, COLOR_BTN_BORDER);
        // Centres the label vertically within the button height h.
        g.drawCenteredString(font, label, x + w / 2, y + (h - 8) / 2 + 1, hover ? COLOR_VALUE : COLOR_NAME);
    }

    /**
     * Returns the longest prefix whose width plus the ellipsis fits, or just the ellipsis when not
     * even one character fits. A non-positive width returns "".
     */
    private String truncate(String text, int maxWidth) {
        if (maxWidth <= 0) return "";
        if (font.width(text) <= maxWidth) return text;
        String dots = "…";
        int widthDots = font.width(dots);
        StringBuilder sb = new StringBuilder();
        // Re-measures the growing prefix after each character and removes the one that overflows.
        for (int i = 0; i < text.length(); i++) {
            sb.append(text.charAt(i));
            if (font.width(sb.toString()) + widthDots > maxWidth) {
                sb.setLength(sb.length() - 1);
                break;
            }
        }
        return sb + dots;
    }
}
