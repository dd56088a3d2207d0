/*
 * Drives the stats screen through the test game's text input and checks what it draws, where its
 * buttons and fold headers sit, and what it sends or writes. Each test starts a fresh game and
 * opens a screen with a command or a click. It then reads the screen back through draw(), a fake
 * GuiGraphics that records every string by its y coordinate instead of painting pixels. Clicks use
 * the screen's pixel coordinates, and rows are 18 px apart, so expected y keys shift whenever a
 * row above them is added, removed or folded. Fold choices carry over to a reopened screen, while
 * scrolling starts again at the top.
 */
package fr.ixnetra.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.ixnetra.TestGame;
import fr.ixnetra.client.screen.StatsScreen;
import fr.ixnetra.network.OpenStatsPayload;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Buttons (StatsScreen.init): expand all x10, collapse all x104, export x370, refresh x480, close x548; y 6..26. */
class ScreenTest {
    @TempDir
    Path dir;
    TestGame t;
    /**
     * Alice's server-side player, changed directly (inventory, permission level) before a screen
     * is opened.
     */
    ServerPlayer alice;

    @BeforeEach
    void start() throws IOException {
        t = TestGame.start(dir, null);
        alice = t.game.server.getPlayerList().getPlayerByName("Alice");
    }

    /** What the open screen draws, by text height: texts in order, "[]" an item icon; key -1 the scroll bar. */
    private Map<Integer, String> draw() {
        // A TreeMap keeps keys sorted by y, so two equal maps mean identical layouts, and the
        // scroll bar's key -1 comes first.
        Map<Integer, String> m = new TreeMap<>();
        // The mouse is placed at -1, -1, outside the screen, so nothing is drawn as hovered; the
        // partial tick is 0.
        t.game.client.screen.render(new GuiGraphics(new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB), 1) {
            @Override
            public int drawString(Font f, String s, int x, int y, int c) {
                // Strings drawn at the same y are joined with a space in drawing order, so one key
                // holds a whole row, such as a label and its value.
                m.merge(y, s, (a, b) -> a + " " + b);
                return x;
            }

            @Override
            public int drawString(Font f, Component s, int x, int y, int c) {
                return drawString(f, s.getString(), x, y, c);
            }

            @Override
            public void renderItem(ItemStack stack, int x, int y) {
                // The icon is recorded 3 px below the item's y so it lands on the same key as its
                // row's text, giving single entries like "[] minecraft:torch x42".
                drawString(null, "[]", x, y + 3, 0);
            }

            @Override
            public void fill(int x1, int y1, int x2, int y2, int c) {
                // Only fills in this colour are recorded, as the bar's top-bottom span; all other
                // fills are ignored.
                if (c == 0x88FFFFFF) m.put(-1, y1 + "-" + y2);
            }
        }, -1, -1, 0);
        return m;
    }

    @Test
    @SuppressWarnings("unchecked")
    void guiCommandSendsTheReportToTheViewerAndOnlyOpsSeeOthers() throws IOException {
        // Fetches the mod's own client registration so its codec and handler can be reused below.
        var reg = (PayloadRegistrar.Registration<OpenStatsPayload>) PayloadRegistrar.toClient(OpenStatsPayload.TYPE);
        List<OpenStatsPayload> got = new ArrayList<>();
        // Re-registering the type with a handler that records each payload and then calls the
        // mod's handler lets the test read the raw payload while the screen still opens.
        new PayloadRegistrar().playToClient(OpenStatsPayload.TYPE, reg.codec(), (p, c) -> {
            got.add(p);
            reg.handler().handle(p, c);
        });
        List<String> chat = t.run("Alice: /ixnetra Bob");
        // The chat report ends with a button whose command sits between braces; the next run types
        // that command as Alice, as a click would.
        String button = chat.get(chat.size() - 1);
        assertTrue(button.endsWith("{/ixnetra gui Bob}"), button);
        assertEquals(List.of("[Alice] Ouverture des stats de Bob…"),
                t.run("Alice: " + button.substring(button.indexOf('{') + 1, button.length() - 1)));
        // The screen title is drawn at y 14.
        assertEquals("Statistiques de Bob", draw().get(14));
        // The payload holds the report as gzip-compressed UTF-8 JSON whose "target" field names
        // the player it describes.
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(got.get(0).gzipJson()))) {
            assertEquals("Bob", JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("target").getAsString());
        }

        // Closing Alice's screen first lets the final null check prove that Bob's commands opened
        // nothing on her client.
        t.game.client.setScreen(null);
        assertEquals(List.of("[Bob] Vous n'avez pas la permission de voir les stats d'un autre joueur."),
                t.run("Bob: /ixnetra gui Alice"));
        // Without an argument the gui command targets the caller, so a non-op may still open his
        // own report.
        assertEquals(List.of("[Bob] Ouverture des stats de Bob…"), t.run("Bob: /ixnetra gui"));
        assertNull(t.game.client.screen, "Bob's report goes to Bob, not to Alice's client");
    }

    @Test
    void clientCommandsAskTheServerForTheScreenOrSayNotConnected() throws IOException {
        // The screen is closed before each command so draw() reads the screen that command opened.
        for (String command : List.of("/ixnetra", "/stats")) {
            t.game.client.setScreen(null);
            assertEquals(List.of("[Alice] Ouverture des stats de Alice…"), t.run(command));
            assertEquals("Statistiques de Alice", draw().get(14));
        }
        // After a new client is built for Alice with a null last argument, the same command is
        // expected to answer on the action bar that no server is connected.
        new Minecraft(dir.toFile(), new LocalPlayer(UUID.fromString(TestGame.ALICE), "Alice", t.game.server.chatLog), null);
        assertEquals(List.of("[Alice (action bar)] Non connecté à un serveur."), t.run("/ixnetra"));
    }

    @Test
    void headersCountTheGameRowsFoldOnClickAndStaySoOnReopening() throws IOException {
        // "othermod:" plus 40 times "long_" gives a 209-character id, too wide for a row, to
        // exercise the ellipsis cut.
        String longId = "othermod:" + "long_".repeat(40);
        alice.getInventory().setItem(9, new ItemStack(BuiltInRegistries.ITEM.getOrCreate(ResourceLocation.tryParse(longId)), 1, 0, 0));
        t.run("/ixnetra");
        // x 120 hits the collapse-all button, so every section starts folded.
        t.run("click 120 16");
        Map<Integer, String> m = draw();
        // 25 state rows in the report, 17 for the game; jump and "Objets ramassés" are for the site only
        assertEquals("▶ État actuel (17)", m.get(46));
        assertEquals("▶ Statistiques générales (4)", m.get(150));
        assertEquals("▶ Entités tuées (1)", m.get(228));
        assertEquals("▶ Tué par (1)", m.get(254));
        // Folded content fits the view, so no scroll bar is drawn and scrolling changes nothing.
        assertNull(m.get(-1));
        t.run("scroll -3");
        assertEquals(m, draw(), "nothing to scroll");

        // The click at y 75 lands on the Équipement header, drawn at y 72 right below the folded
        // État header, and unfolds it.
        t.run("click 50 75");
        m = draw();
        assertEquals("▼ Équipement (2)", m.get(72));
        // Durability shows what is left over the maximum: 1561 - 100 damage = 1461.
        assertEquals("[] minecraft:diamond_sword 1461 / 1561", m.get(96));
        // Inventaire counts 3: the two torch stacks merge, the worn iron helmet is left out, and
        // the gem and the long item remain.
        assertEquals("▶ Inventaire (3)", m.get(134));
        t.run("click 50 140");
        m = draw();
        // The 32 and 10 torch stacks show as one row of 42.
        assertEquals("[] minecraft:torch x42", m.get(158));
        assertEquals("[] othermod:gem x2", m.get(176));
        String row = m.get(194);
        // The row is "[] " + name + " x1"; cutting 3 characters from each end leaves the name,
        // which ends in "…", to compare with the id and measure.
        String name = row.substring(3, row.length() - 3);
        Font font = t.game.client.font;
        assertTrue(row.endsWith("… x1") && longId.startsWith(name.substring(0, name.length() - 1)), row);
        // The cut name must fit in 630 - 28 - width("x1") - 8 px.
        assertTrue(font.width(name) <= 630 - 28 - font.width("x1") - 8, name);
        // Équipement is folded again while Inventaire stays open, so the reopened screen shows
        // that both choices were kept.
        t.run("click 50 75");

        t.run("/ixnetra");
        m = draw();
        assertEquals("▶ Équipement (2)", m.get(72));
        assertEquals("▼ Inventaire (3)", m.get(98));
        // With Équipement's rows hidden, Inventaire moves up from y 134 to 98 and its first row
        // from 158 to 122.
        assertEquals("[] minecraft:torch x42", m.get(122));
    }

    @Test
    void wheelScrollsTallContentWithItsBarAndButtonsActOnTheScreen() throws IOException {
        t.run("/ixnetra");
        // x 20 hits expand-all.
        t.run("click 20 16");
        // all unfolded: 810 px of content (état 26 + 17 rows + its teleport bar) in a 300 px view
        Map<Integer, String> m = draw();
        assertEquals("▼ État actuel (17)", m.get(46));
        // The bar is 111 px tall, about 300 × 300 / 810, on a track running from y 40 to 340.
        assertEquals("40-151", m.get(-1));
        t.run("scroll 2");
        assertEquals(m, draw(), "already at the top");
        // A large downward step is clamped at the end: the bar then fills the last 111 px of the
        // track, 229-340.
        t.run("scroll -100");
        m = draw();
        assertEquals("229-340", m.get(-1));
        assertEquals("▼ Tué par (1)", m.get(302));
        assertEquals("minecraft:creeper 1", m.get(326));
        // One notch up moves the content 18 px: the Tué par header goes from y 302 to 320.
        t.run("scroll 1");
        assertEquals("▼ Tué par (1)", draw().get(320));

        t.run("/ixnetra");
        assertEquals("40-151", draw().get(-1), "unfolded again, scrolled to the top");
        t.run("click 120 16");
        m = draw();
        assertEquals("▶ État actuel (17)", m.get(46));
        assertNull(m.get(-1));

        t.run("Alice: /ixnetra gui Bob");
        Screen bob = t.game.client.screen;
        // x 500 is refresh: the server is asked again, so the opening message appears and a new
        // screen replaces the old one.
        assertEquals(List.of("[Alice] Ouverture des stats de Bob…"), t.run("click 500 16"));
        assertNotSame(bob, t.game.client.screen);
        // x 600 is close: no message, and no screen afterwards.
        assertEquals(List.of(), t.run("click 600 16"));
        assertNull(t.game.client.screen);
    }

    @Test
    void opsTeleportFromTheDeathRowAndTheScreenCloses() throws IOException {
        t.run("/ixnetra");
        // Expand-all so the death row and the teleport bar under it are drawn.
        t.run("click 20 16");
        // death row at y 300, its buttons at 319..333: "me" x 12..83, "joueur" from x 91
        assertEquals("Dernière mort 10, 70, -5 (minecraft:the_nether)", draw().get(304));
        assertEquals("M'y téléporter Y téléporter le joueur", draw().get(323));
        assertEquals(List.of("[Alice] Téléporté à la dernière mort de Alice.",
                "[Alice] Alice téléporté à la dernière mort de Alice."), t.run("click 20 325"));
        assertNull(t.game.client.screen);
        assertEquals(Level.NETHER, alice.serverLevel().dimension());

        t.run("/ixnetra");
        // x 110 is the player button; the target is Alice herself, so she also gets the message
        // meant for the moved player.
        assertEquals(List.of("[Alice] Alice, vous avez été téléporté à votre dernière mort.",
                "[Alice] Alice téléporté à la dernière mort de Alice."), t.run("click 110 325"));
        assertNull(t.game.client.screen);

        t.run("Alice: /ixnetra gui Bob"); // Bob has no absorption row: his buttons at 301..315
        // Bob's last death is in a dimension the server does not have, so the teleport is refused
        // with its id, and the screen still closes.
        assertEquals(List.of("[Alice] Dimension introuvable : minecraft:aether"), t.run("click 20 308"));
        assertNull(t.game.client.screen);

        // At permission level 0 the teleport bar is gone, so the Succès row moves up to where the
        // bar was drawn: 304 + 18 = 322.
        alice.permissionLevel = 0;
        t.run("/ixnetra");
        Map<Integer, String> m = draw();
        assertEquals("Succès 2 / 3", m.get(322), "no teleport bar under the death row");
        assertFalse(m.values().stream().anyMatch(s -> s.contains("téléporter")));
    }

    @Test
    void exportWritesTheSiteRowsNextToItsStyleAndTellsWhere() throws IOException {
        t.run("/ixnetra");
        Path index = dir.resolve("ixnetra-report/index.html");
        // x 400 is export; either message is accepted because opening the file depends on the
        // machine running the test.
        List<String> out = t.run("click 400 16");
        assertTrue(out.equals(List.of("[Alice] Rapport exporté (à ouvrir à la main) : " + index))
                || out.equals(List.of("[Alice] Rapport exporté et ouvert : " + index)), out.toString());
        try (InputStream css = getClass().getResourceAsStream("/assets/ixnetra/web/style.css")) {
            // The page's style sheet is the mod's resource copied byte for byte next to
            // index.html.
            assertArrayEquals(css.readAllBytes(), Files.readAllBytes(dir.resolve("ixnetra-report/style.css")));
        }
        String html = Files.readString(index);
        assertTrue(html.contains("<h2>État actuel</h2>") && html.contains("<h2>Objets ramassés</h2>"), html);
        // Repère shows the chunk of Alice's position: x -20.5 and z 130.2 divided by 16 and
        // floored give -2 and 8.
        assertTrue(html.contains("<span class=\"name\">Repère</span><span class=\"value\">Chunk -2,8</span>"), html);
        assertTrue(html.contains("<span class=\"name\">Stats enregistrées</span><span class=\"value\">16</span>"), html);
        // The page shows the site's row count, 16, and not the game's.
        assertFalse(html.contains("<span class=\"value\">14</span>"), "the game's count stays out");
        // Exporting leaves the stats screen open.
        assertTrue(t.game.client.screen instanceof StatsScreen);
    }

    @Test
    void exportThatCannotWriteSaysSoAndWritesNothing() throws IOException {
        // A plain file where the report folder should be makes the export fail, and that file must
        // stay unchanged.
        Files.writeString(dir.resolve("ixnetra-report"), "a file");
        t.run("/ixnetra");
        List<String> out = t.run("click 400 16");
        assertEquals(1, out.size());
        assertTrue(out.get(0).startsWith("[Alice] Échec de l'export HTML : "), out.get(0));
        assertEquals("a file", Files.readString(dir.resolve("ixnetra-report")));
    }

    @Test
    void rowsWithoutFlagsShowEverywhereAndMarkedValuesAreTranslated() throws IOException {
        // A hand-made report: y is a translation key, x a plain label, v a value where a leading $
        // marks a translation key, t and i make an item row, and g or s set to false hide a row
        // from the game or the site.
        JsonObject report = JsonParser.parseString("""
            {"target": "Zed", "canTp": true,
             "state": [{"y": "ixnetra.state.lastdeath", "v": "1, 2, 3", "g": false}],
             "groups": [{"id": "custom", "rows": [{"x": "a<b", "v": "$ixnetra.effects.none"},
                                                  {"t": "item", "i": "minecraft:nothing", "x": "Gone", "v": "x3", "s": false}]},
                        {"id": "zz", "rows": [{"x": "hidden", "g": false}]}]}
            """).getAsJsonObject();
        t.game.client.setScreen(new StatsScreen(report, "Zed"));
        // Collapse all, then open the first game header, which is Statistiques générales at y 46
        // because the state section has no game row.
        t.run("click 120 16");
        t.run("click 50 50");
        Map<Integer, String> m = draw();
        assertEquals("▼ Statistiques générales (2)", m.get(46));
        // The screen draws the label's "<" as it is; only the HTML escapes it.
        assertEquals("a<b Aucun effet actif", m.get(70));
        // An item id unknown to the registry draws no "[]" icon.
        assertEquals("Gone x3", m.get(88), "an unknown item has no icon");
        assertNull(m.get(106), "the state and zz sections have no game row, so no teleport bar either");

        // The page ignores the g flag but honours s: the state row shows, zz gets its heading, and
        // the s-false Gone row is left out.
        String html = ExportHtml.buildHtml(report, "Zed");
        assertTrue(html.contains("<span class=\"name\">Dernière mort</span>"), html);
        assertTrue(html.contains("<span class=\"name\">a&lt;b</span><span class=\"value\">Aucun effet actif</span>"), html);
        assertTrue(html.contains("<h2>zz</h2>") && !html.contains("Gone"), html);

        t.game.client.setScreen(new StatsScreen(new JsonObject(), "Zed"));
        // An empty report draws only the empty-state message, at y 60.
        assertEquals("Aucune statistique à afficher.", draw().get(60));
    }
}
