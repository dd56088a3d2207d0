/*
 * Runs the server-side report, teleport and config commands through the test game's chat input and
 * checks the lines they print, the game and site flags of each row, and the effect of
 * ixnetra-server.toml. Tests write the files they need, then restart the server through start() so
 * the new stats, players and config are read. Each output line is prefixed with its receiver in
 * brackets, so expectations state who sees what. Chat output is matched whole or as an ordered
 * subsequence with inOrder. Row visibility is read through flags(), which calls
 * StatsService.collect directly.
 */
package fr.ixnetra.server;

import static fr.ixnetra.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.ixnetra.TestGame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerJobsTest {
    /**
     * Mixes switch forms: a bare boolean, a quoted "true" and a quoted "FALSE"; the tests expect
     * quoted values to act as booleans, whatever their case.
     */
    static final String TOML = """
        [etat]
        air = true
        difficulte = "true"
        [etat_site]
        difficulte = "FALSE"
        [groupes]
        objets_ramasses = true
        stats_mods_externes = false
        [stats_custom_minecraft]
        talked_to_villager = false
        """;
    /**
     * NEED is the refusal a console gets for player-only commands; DEATH is at()'s form of the
     * nether death point that tpbody targets.
     */
    static final String NEED = "[console] Cette commande doit être lancée par un joueur.", DEATH = "minecraft:the_nether BlockPos[x=10, y=70, z=-5]";
    @TempDir Path dir;
    TestGame t;

    /** Writes the files (' read as ") and (re)starts the server. */
    void start(String... files) throws Exception {
        // The game is created once per test; later calls only write files and restart, so earlier
        // writes persist.
        if (t == null) t = TestGame.start(dir, null);
        // Arguments come as path, text pairs; single quotes become double quotes so JSON fits in
        // Java strings without escapes.
        for (int i = 0; i < files.length; i += 2) t.write(files[i], files[i + 1].replace('\'', '"'));
        // Restarting makes the server read the freshly written files and config.
        t.game.stopServer();
        t.game.startServer();
    }

    ServerPlayer p(String name) {
        return t.game.server.getPlayerList().getPlayerByName(name);
    }

    /** g/s flags of the row keyed "state.<key>" or "<group> <id>"; "-" if none. */
    String flags(String target, String viewer, String key) {
        // The report is built for this viewer, so a row the viewer may not see, such as an admin
        // row for a non-op, is absent and gives "-".
        StatsService.Report r = StatsService.collect(p(target), p(viewer), t.game.server);
        Map<String, StatsService.Row> m = new HashMap<>();
        // State rows are keyed by their translation key minus its first 8 characters:
        // "ixnetra.state.air" becomes "state.air".
        r.state.forEach(x -> m.put(x.trans().substring(8), x));
        // Group rows are keyed by group id and fallback, such as "custom minecraft:jump"; a
        // repeated key keeps the last row.
        r.groups.forEach(g -> g.rows().forEach(x -> m.put(g.id() + " " + x.fallback(), x)));
        StatsService.Row x = m.get(key);
        // Gives "g", "s" or "gs", or "" for a row flagged for neither.
        return x == null ? "-" : (x.game() ? "g" : "") + (x.site() ? "s" : "");
    }

    static void inOrder(List<String> lines, String... wanted) {
        int last = -1;
        for (String w : wanted) {
            // indexOf finds the first match or -1, so a missing line fails, and each wanted line
            // must come after the previous one.
            int i = lines.indexOf(w);
            assertTrue(i > last, w + " in " + lines);
            last = i;
        }
    }

    String at(String name) {
        return p(name).serverLevel().dimension().location() + " " + p(name).blockPosition();
    }

    static String day(long ago) {
        // Date of a last connection: three days ago gives that date followed by " (3j)".
        return LocalDate.now().minusDays(ago).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " (" + ago + "j)";
    }

    @Test
    void ownReportInChatAndConsoleRefused() throws Exception {
        start();
        List<String> l = t.run("Alice: /stats");
        inOrder(l, "[Alice] Statistiques de Alice", "[Alice] État actuel", "[Alice]   Vie : 17.5 / 20.0", "[Alice]   Succès : 2 / 3", "[Alice] Équipement",
            "[Alice] Inventaire", "[Alice]   item.minecraft.torch : x42", "[Alice] Effets actifs", "[Alice] Statistiques générales",
            "[Alice]   Dernière connexion : " + day(3), "[Alice] Blocs minés", "[Alice] Objets fabriqués", "[Alice] Entités tuées",
            "[Alice] Tué par", "[Alice] Vue détaillée : [Ouvrir l'interface]{/ixnetra gui Alice}");
        // The iron helmet is both worn and in the inventory list, yet only its equipment row names
        // it.
        assertEquals(1, l.stream().filter(s -> s.contains("iron_helmet")).count(), "worn, so not in the inventory");
        assertEquals(l, t.run("Alice: /ixnetra"));
        // Bob has no advancement file, so he has done 0 of the 3.
        assertTrue(t.run("Bob: /stats").contains("[Bob]   Succès : 0 / 3"), "no save file: none done");
        assertEquals(List.of(NEED), t.run("console: /stats"));
    }

    @Test
    void groupsKeepTheirOrderAndStopAtSixtyRows() throws Exception {
        String mined = "", killed = "";
        // Mined gets 60 blocks, b00 to b59, exactly the cap; killed gets 75 entities, e00 to e74,
        // 15 over it.
        for (int i = 0; i < 75; i++) {
            if (i < 60) mined += ",'minecraft:b%02d':1".formatted(i);
            killed += ",'minecraft:e%02d':1".formatted(i);
        }
        String stats = "{'stats':{'minecraft:custom':{'minecraft:deaths':1},'minecraft:killed_by':{'minecraft:creeper':1},'minecraft:mined':{"
            + mined.substring(1) + "},'minecraft:killed':{" + killed.substring(1) + "}";
        for (String g : "crafted used broken picked_up dropped".split(" ")) stats += ",'minecraft:" + g + "':{'minecraft:torch':1}";
        // The config turns on the used and picked-up groups, which the game hides by default.
        start("world/stats/" + BOB + ".json", stats + "}}",
            "world/serverconfig/ixnetra-server.toml", "[groupes]\nobjets_utilises = true\nobjets_ramasses = true\n");
        List<String> l = t.run("Bob: /ixnetra");
        inOrder(l, "[Bob] Effets actifs", "[Bob] Statistiques générales", "[Bob] Blocs minés", "[Bob] Objets fabriqués",
            "[Bob] Objets utilisés", "[Bob] Objets cassés", "[Bob] Objets ramassés", "[Bob] Objets lâchés",
            "[Bob] Entités tuées", "[Bob]   entity.minecraft.e59 : 1", "[Bob]   … +15 autre(s)", "[Bob] Tué par");
        // A header plus exactly 60 rows: a group that just fits gets no "+0" line.
        assertEquals(61, l.indexOf("[Bob] Objets fabriqués") - l.indexOf("[Bob] Blocs minés"), "60 rows, no '+0' line");
        // 60 rows plus the "+15 autre(s)" line, then the next header, make 62.
        assertEquals(62, l.indexOf("[Bob] Tué par") - l.indexOf("[Bob] Entités tuées"));
        assertFalse(String.join("\n", l).contains("e60"));
    }

    @Test
    void anotherPlayersReportIsForOps() throws Exception {
        start();
        assertEquals(List.of("[Bob] Vous n'avez pas la permission de voir les stats d'un autre joueur."), t.run("Bob: /ixnetra Alice"));
        String own = t.text("Bob: /ixnetra Bob");
        // Bob sees his own report but, not being op, gets no tpbody links.
        assertTrue(own.contains("[Bob] Statistiques de Bob") && !own.contains("tpbody"), own);
        List<String> l = t.run("Alice: /ixnetra Bob");
        String death = "[Alice]   Dernière mort : 1, 2, 3 (minecraft:aether)";
        // For an op the links come right after the death row, even for a death in a dimension the
        // server lacks.
        assertEquals("[Alice]    Téléportation : [M'y téléporter]{/ixnetra tpbody Bob me}  [Y téléporter le joueur]{/ixnetra tpbody Bob joueur}",
            l.get(l.indexOf(death) + 1));
        assertEquals("[Alice] Statistiques de Bob", l.get(0));
        // A console is refused even when it names a target.
        assertEquals(List.of(NEED), t.run("console: /ixnetra Bob"));
        // derniere_mort_actions = false keeps the death row but drops its links.
        start("world/serverconfig/ixnetra-server.toml", "[etat]\nderniere_mort_actions = false\n");
        own = t.text("Alice: /ixnetra Bob");
        assertTrue(own.contains(death) && !own.contains("tpbody"), own);
    }

    @Test
    void tpbodyMovesCallerOrTargetToTheLastDeath() throws Exception {
        // Alice is op with no recorded death, Bob died in the nether, and Carol died in a
        // dimension the server lacks.
        start("players.json", """
            [{'name':'Alice','uuid':'%s','permission':4},
             {'name':'Bob','uuid':'%s','pos':[0,70,0],'lastDeath':{'dimension':'minecraft:the_nether','pos':[10,70,-5]}},
             {'name':'Carol','uuid':'%s','lastDeath':{'dimension':'minecraft:aether','pos':[1,2,3]}}]""".formatted(ALICE, BOB, CAROL));
        // A non-op's tpbody moves nobody.
        assertFalse(t.text("Bob: /ixnetra tpbody Bob joueur").contains("téléporté"));
        // "me" moves the caller, not the target, to the target's death point.
        assertEquals(List.of("[Alice] Téléporté à la dernière mort de Bob.", "[Alice] Alice téléporté à la dernière mort de Bob."),
            t.run("Alice: /ixnetra tpbody Bob me"));
        assertEquals(DEATH, at("Alice"));
        assertEquals("minecraft:overworld BlockPos[x=0, y=70, z=0]", at("Bob"));
        // "joueur" moves the target and tells both him and the sender, so it works from the
        // console, where no caller has to move.
        assertEquals(List.of("[Bob] Bob, vous avez été téléporté à votre dernière mort.", "[console] Bob téléporté à la dernière mort de Bob."),
            t.run("console: /ixnetra tpbody Bob joueur"));
        assertEquals(DEATH, at("Bob"));
        assertEquals(List.of("[Alice] Alice n'a aucune mort enregistrée."), t.run("Alice: /ixnetra tpbody Alice me"));
        assertEquals(List.of("[Alice] Dimension introuvable : minecraft:aether"), t.run("Alice: /ixnetra tpbody Carol joueur"));
        assertEquals(List.of(NEED), t.run("console: /ixnetra tpbody Bob me"));
        String own = t.text("Alice: /ixnetra");
        // With no recorded death the row says so and carries no links.
        assertTrue(own.contains("Dernière mort : Aucune enregistrée") && !own.contains("tpbody"), own);
    }

    @Test
    void configAndReloadCountTheLoadedConfig() throws Exception {
        start();
        // The site counts are the same in both runs; only the game counts change with this TOML.
        String site = "Site : 23 lignes d'état, 12 sections, 78 stats générales";
        // Defaults: 17 game state rows against 23 on the site, 10 sections against 12, 73 general
        // stats against 78, mod stats on in both.
        assertEquals(List.of("[console] Configuration IxneTra :", "[console] Jeu : 17 lignes d'état, 10 sections, 73 stats générales, "
            + "mods : true. " + site + ", mods : true."), t.run("console: /ixnetra config"));
        start("world/serverconfig/ixnetra-server.toml", TOML);
        // With the TOML the game gains one state row and one section, loses one general stat, and
        // its mod stats are off.
        String game = "Jeu : 18 lignes d'état, 11 sections, 72 stats générales";
        assertEquals("[console] " + game + ", mods : false. " + site + ", mods : true.", t.run("console: /ixnetra config").get(1));
        // Reload by an op answers with the counts of the newly read config.
        assertEquals(List.of("[Alice] Config rechargée. " + game + ". " + site + "."), t.run("Alice: /stats reload"));
        // A non-op gets neither output.
        assertFalse((t.text("Bob: /ixnetra config") + t.text("Bob: /ixnetra reload")).contains("Config"));
    }

    @Test
    void byDefaultTheGameHidesWhatTheSiteShows() throws Exception {
        // Alice's stats are replaced with one of each stat the game hides by default, plus deaths.
        start("world/stats/" + ALICE + ".json", "{'stats':{'minecraft:custom':{'minecraft:jump':1,'minecraft:sneak_time':1,'minecraft:deaths':1,"
            + "'minecraft:time_since_rest':1,'minecraft:total_world_time':1,'minecraft:walk_one_cm':1},"
            + "'minecraft:used':{'minecraft:torch':1},'minecraft:picked_up':{'minecraft:torch':1}}}");
        for (String k : ("state.position2|state.air|state.fire|state.sprinting|state.swimming|state.flying|state.respawn|custom minecraft:jump"
                + "|custom minecraft:sneak_time|custom minecraft:time_since_rest|custom minecraft:total_world_time"
                + "|custom minecraft:walk_one_cm|used minecraft:torch|picked_up minecraft:torch").split("\\|")) {
            // Each of these rows is in the report, but for the site only.
            assertEquals("s", flags("Alice", "Alice", k), k);
        }
        assertEquals("gs", flags("Alice", "Alice", "custom minecraft:deaths"));
        assertEquals("gs", flags("Alice", "Alice", "state.difficulty"), "admin: shown to ops");
        assertEquals("-", flags("Alice", "Bob", "state.difficulty"), "admin: not to others");
        String l = t.text("Alice: /ixnetra");
        // The chat report follows the game flag, so neither site-only section nor row appears.
        assertFalse(l.contains("Objets utilisés") || l.contains("Air :"), l);
    }

    @Test
    void serverTomlSwitchesActInTheirOwnContext() throws Exception {
        start("world/serverconfig/ixnetra-server.toml", TOML);
        String l = t.text("Alice: /ixnetra");
        // Air at its full 300 / 300 ticks, picked-up items and the deaths stat now show in chat.
        assertTrue(l.contains("Air : 300 / 300 ticks") && l.contains("[Alice] Objets ramassés") && l.contains("stat.minecraft.deaths"), l);
        assertFalse(l.contains("talked_to_villager") || l.contains("othermod:magic"), l);
        // "true" in etat makes difficulty a game row even for Bob, and "FALSE" in etat_site drops
        // its site flag.
        assertEquals("g g", flags("Alice", "Bob", "state.difficulty") + " " + flags("Alice", "Alice", "state.difficulty"), "FALSE on site");
        // Switched off for the game only, these rows stay on the site.
        assertEquals("s", flags("Alice", "Alice", "custom minecraft:talked_to_villager"));
        assertEquals("s", flags("Alice", "Alice", "custom othermod:magic"));
        assertEquals("gs", flags("Alice", "Alice", "mined minecraft:stone"), "vanilla rows stay");
    }

    @Test
    void lastConnectionFromUsercacheThenPlayerData() throws Exception {
        // One modded custom stat keeps Bob's general section present; his usercache entry has no
        // lastSeen.
        start("world/stats/" + BOB + ".json", "{'stats':{'minecraft:custom':{'create:spins':2}}}");
        assertFalse(t.text("Bob: /ixnetra").contains("Dernière connexion"), "no lastSeen, no playerdata: no row");
        Path dat = Files.createDirectories(dir.resolve("world/playerdata")).resolve(BOB + ".dat");
        // The file time is 10 days plus one minute old, so the day count is 10 and not a boundary
        // case.
        Files.setLastModifiedTime(Files.createFile(dat), FileTime.fromMillis(System.currentTimeMillis() - 10 * 86_400_000L - 60_000));
        List<String> l = t.run("Bob: /ixnetra");
        int i = l.indexOf("[Bob] Statistiques générales");
        // The last connection is the first row of the section, above the modded stat shown by its
        // raw key.
        assertEquals(List.of("[Bob]   Dernière connexion : " + day(10), "[Bob]   stat.create.spins : 2"), l.subList(i + 1, i + 3));
        long now = System.currentTimeMillis();
        // A usercache in the world folder: Alice 5 days ago (the root file says 3) and Bob one day
        // in the future.
        t.write("world/usercache.json", "[{'uuid':'%s','lastSeen':%d},{'uuid':'%s','lastSeen':%d}]"
            .formatted(ALICE, now - 5 * 86_400_000L - 60_000, BOB, now + 86_400_000L).replace('\'', '"'));
        assertTrue(t.run("Alice: /ixnetra").contains("[Alice]   Dernière connexion : " + day(5)), "world folder first");
        // Bob's new entry takes over from his playerdata file, and its future date counts as
        // today.
        assertTrue(t.run("Bob: /ixnetra").contains("[Bob]   Dernière connexion : " + day(0)), "future date clamped to now");
    }
}
