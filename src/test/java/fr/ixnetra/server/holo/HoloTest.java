package fr.ixnetra.server.holo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.strictgaming.elite.holograms.neo21.hologram.HologramManager;

import fr.ixnetra.TestGame;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stats;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** One game for the class (the event bus and the mod's registries are static), so the tests run in order on it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HoloTest {
    static final String ZOMBIE = "&6&lZombie — Tués";
    static final String NOBODY = "44444444-4444-4444-4444-444444444444";
    @TempDir
    static Path dir;
    static TestGame t;

    @BeforeAll
    static void start() throws IOException {
        t = TestGame.start(dir, List.of("top", "morts"));
    }

    static List<String> holo(String id) {
        return List.copyOf(HologramManager.getById(id).getLines());
    }

    static String row(int rank, String name, int value) {
        return "&f" + rank + ". &e" + name + "&7 : &a" + value;
    }

    static void liveZombies(String player, int value) {
        t.game.server.getPlayerList().getPlayerByName(player).getStats().stats.put(
                Stats.ENTITY_KILLED.get(BuiltInRegistries.ENTITY_TYPE.getOrCreate(ResourceLocation.tryParse("minecraft:zombie"))), value);
    }

    static void restartWith(String file, String text) throws IOException {
        t.game.stopServer();
        t.write(file, text);
        t.game.startServer();
    }

    @Test
    @Order(1)
    void failuresKeepNothing() throws IOException {
        assertTrue(t.text("Bob: /ixnetra holo top killed:zombie").startsWith("[Bob] Unknown or incomplete command"));
        assertEquals(List.of("[Alice] Hologramme introuvable : nope"), t.run("Alice: /ixnetra holo nope killed:zombie"));
        for (String stat : List.of("bogus:zombie", "killed:", "killed:zom$bie")) {
            assertEquals(List.of("[Alice] Stat invalide (ex. killed:zombie)."), t.run("Alice: /ixnetra holo top " + stat), stat);
        }
        assertEquals(List.of("[Alice] Aucun hologramme suivi."), t.run("Alice: /ixnetra holo list"));
    }

    @Test
    @Order(2)
    void holoFillsTheHologramWithTheBoardAndKeepsIt() throws IOException {
        assertEquals(List.of("[Alice] Hologramme top rempli (top 3)."), t.run("Alice: /ixnetra holo top killed:zombie 3"));
        // Every stats file (Carol offline, named from the profile cache); 12-12 tie by name; cut at 3.
        assertEquals(List.of(ZOMBIE, row(1, "Bob", 30), row(2, "Alice", 12), row(3, "Carol", 12)), holo("top"));
        assertEquals(List.of("[Alice] Hologrammes suivis :", "[Alice] - top : killed:zombie (top 3)"),
                t.run("Alice: /ixnetra holo list"));
    }

    @Test
    @Order(3)
    void stopEndsRefreshingAndListShowsWhatIsLeft() throws IOException {
        t.run("Alice: /ixnetra holo morts jump");
        assertEquals(List.of("[Alice] Hologrammes suivis :", "[Alice] - top : killed:zombie (top 3)",
                "[Alice] - morts : custom:jump (top 10)"), t.run("Alice: /ixnetra holo list"));
        assertEquals(List.of("[Alice] Suivi de l'hologramme top arrêté."), t.run("Alice: /ixnetra holo stop top"));
        assertEquals(List.of("[Alice] Aucun suivi pour l'hologramme top."), t.run("Alice: /ixnetra holo stop top"));
        assertEquals(List.of("[Alice] Hologrammes suivis :", "[Alice] - morts : custom:jump (top 10)"),
                t.run("Alice: /ixnetra holo list"));
        // The stopped hologram keeps its text and is no longer refreshed.
        List<String> before = holo("top");
        liveZombies("Alice", 99);
        t.run("tick 200");
        assertEquals(before, holo("top"));
        liveZombies("Alice", 12);
        t.run("Alice: /ixnetra holo stop morts");
        assertEquals(List.of("[Alice] Aucun hologramme suivi."), t.run("Alice: /ixnetra holo list"));
    }

    @Test
    @Order(4)
    void statSpecAliasesTitlesAndCount() throws IOException {
        // The renamed custom titles: jump, interact_with_crafting_table, interact_with_furnace.
        assertEquals(List.of("[Alice] Hologramme morts rempli (top 10)."), t.run("Alice: /ixnetra holo morts jump"));
        assertEquals(List.of("&6&lSauts", row(1, "Alice", 120), row(2, "Bob", 40)), holo("morts"));
        // Count above 30 kept to 30; a stat nobody has gives the title and "Aucune donnée".
        assertEquals(List.of("[Alice] Hologramme morts rempli (top 30)."),
                t.run("Alice: /ixnetra holo morts interact_with_crafting_table 50"));
        assertEquals(List.of("&6&lUtilisations de la table de craft", "&7Aucune donnée"), holo("morts"));
        assertEquals(List.of("[Alice] Hologramme morts rempli (top 1)."), t.run("Alice: /ixnetra holo morts interact_with_furnace 0"));
        assertEquals("&6&lUtilisations du four", holo("morts").get(0));
        // French alias, any case.
        assertEquals(List.of("[Alice] Hologramme morts rempli (top 2)."), t.run("Alice: /ixnetra holo morts Tues:Zombie 2"));
        assertEquals(List.of(ZOMBIE, row(1, "Bob", 30), row(2, "Alice", 12)), holo("morts"));
        t.run("Alice: /ixnetra holo stop morts");
    }

    @Test
    @Order(5)
    void everyTwoHundredTicksFilesAndLiveValuesShow() throws IOException {
        t.run("Alice: /ixnetra holo top killed:zombie");
        List<String> first = List.of(ZOMBIE, row(1, "Bob", 30), row(2, "Alice", 12), row(3, "Carol", 12), row(4, "[44444444]", 7));
        assertEquals(first, holo("top"));
        t.write("world/stats/" + NOBODY + ".json", "{\"stats\": {\"minecraft:killed\": {\"minecraft:zombie\": 12}}}");
        // Bob's zombies now only live (he comes last from the files, the tie still goes by name); Alice's live over her file.
        t.write("world/stats/" + TestGame.BOB + ".json", "{\"stats\": {\"minecraft:custom\": {\"minecraft:jump\": 40}}}");
        liveZombies("Bob", 12);
        liveZombies("Alice", 50);
        t.run("tick 199");
        assertEquals(first, holo("top"));
        t.run("tick 1");
        assertEquals(List.of(ZOMBIE, row(1, "Alice", 50), row(2, "Bob", 12), row(3, "Carol", 12), row(4, "[44444444]", 12)),
                holo("top"));
        // A live zero drops Alice although her file still has 12.
        liveZombies("Alice", 0);
        t.run("tick 200");
        assertEquals(List.of(ZOMBIE, row(1, "Bob", 12), row(2, "Carol", 12), row(3, "[44444444]", 12)), holo("top"));
    }

    @Test
    @Order(6)
    void keptListIsSavedAndReadAtStartThenRefreshedAtOnce() throws IOException {
        // top is kept (and saved) by the test before.
        restartWith("world/stats/" + TestGame.CAROL + ".json", "{\"stats\": {\"minecraft:killed\": {\"minecraft:zombie\": 99}}}");
        assertEquals(List.of("[Alice] Hologrammes suivis :", "[Alice] - top : killed:zombie (top 10)"),
                t.run("Alice: /ixnetra holo list"));
        t.run("tick 1");
        // Live values come back from the files (Bob's has no zombie now).
        assertEquals(List.of(ZOMBIE, row(1, "Carol", 99), row(2, "Alice", 12), row(3, "[44444444]", 12)), holo("top"));
        // A stop is saved too.
        t.run("Alice: /ixnetra holo stop top");
        t.game.stopServer();
        t.game.startServer();
        assertEquals(List.of("[Alice] Aucun hologramme suivi."), t.run("Alice: /ixnetra holo list"));
        // A file written by hand: aliases normalised, count kept in 1..30, an entry that does not parse
        // skipped.
        restartWith("config/ixnetra-holograms.json", """
                [{"id": "x", "type": "bogus", "key": "y"}, {"id": "morts", "type": "tues", "key": "zombie", "top": 99}]""");
        assertEquals(List.of("[Alice] Hologrammes suivis :", "[Alice] - morts : killed:zombie (top 30)"),
                t.run("Alice: /ixnetra holo list"));
        t.run("tick 1");
        assertEquals(ZOMBIE, holo("morts").get(0));
    }
}

/** Elite Holograms not loaded: its own JVM, as the game starts once in each. */
class HoloTestNoModTest {
    @TempDir
    Path dir;

    @Test
    void holoWithoutTheHologramModIsRefused() throws IOException {
        TestGame t = TestGame.start(dir, null);
        assertEquals(List.of("[Alice] Elite Holograms n'est pas installé."), t.run("Alice: /ixnetra holo top killed:zombie"));
        assertEquals(List.of("[Alice] Aucun hologramme suivi."), t.run("Alice: /ixnetra holo list"));
    }
}
