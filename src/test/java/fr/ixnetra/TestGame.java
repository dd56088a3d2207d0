package fr.ixnetra;

import example.Game;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The mod loaded by the start example on a run folder made here: Alice (op, at the client, with
 * items, an effect and a death in the nether), Bob (no permission, died in a missing dimension),
 * Carol (offline, in usercache.json) and a fourth stats file of nobody known. Alice has done 2 of
 * the 3 advancements in her save file; Bob has none.
 */
public final class TestGame {
    public static final String ALICE = "11111111-1111-1111-1111-111111111111";
    public static final String BOB = "22222222-2222-2222-2222-222222222222";
    public static final String CAROL = "33333333-3333-3333-3333-333333333333";

    public final Path dir;
    public final Game game;
    private final List<String> out = new ArrayList<>();

    private TestGame(Path dir, List<String> holograms) throws IOException {
        this.dir = dir;
        write("players.json", """
            [{"name": "Alice", "uuid": "%s", "permission": 4, "gamemode": "creative", "pos": [-20.5, 64, 130.2],
              "health": 17.5, "absorption": 4, "food": 18, "saturation": 3.5, "armor": 12,
              "xp": {"level": 7, "total": 160, "progress": 0.42},
              "equipment": {"mainhand": {"id": "minecraft:diamond_sword", "damage": 100, "maxDamage": 1561},
                            "head": {"id": "minecraft:iron_helmet", "damage": 5, "maxDamage": 165}},
              "inventory": [{"id": "minecraft:torch", "count": 32}, {"id": "minecraft:torch", "count": 10},
                            {"id": "minecraft:iron_helmet", "maxDamage": 165}, {"id": "othermod:gem", "count": 2}],
              "effects": [{"id": "minecraft:speed", "amplifier": 1, "duration": 900}],
              "lastDeath": {"dimension": "minecraft:the_nether", "pos": [10, 70, -5]}},
             {"name": "Bob", "uuid": "%s", "pos": [0, 70, 0], "lastDeath": {"dimension": "minecraft:aether", "pos": [1, 2, 3]}}]
            """.formatted(ALICE, BOB));
        write("usercache.json", """
            [{"name": "Alice", "uuid": "%s", "lastSeen": %d}, {"name": "Bob", "uuid": "%s"}, {"name": "Carol", "uuid": "%s"}]
            """.formatted(ALICE, System.currentTimeMillis() - 3 * 86_400_000L, BOB, CAROL));
        write("world/stats/" + ALICE + ".json", """
            {"stats": {"minecraft:custom": {"minecraft:jump": 120, "minecraft:deaths": 3, "minecraft:talked_to_villager": 4,
                                            "othermod:magic": 9},
                       "minecraft:mined": {"minecraft:stone": 300, "minecraft:fire": 2},
                       "minecraft:crafted": {"minecraft:torch": 64}, "minecraft:picked_up": {"minecraft:torch": 5},
                       "minecraft:killed": {"minecraft:zombie": 12}, "minecraft:killed_by": {"minecraft:creeper": 1}}}
            """);
        write("world/stats/" + BOB + ".json", """
            {"stats": {"minecraft:custom": {"minecraft:jump": 40}, "minecraft:killed": {"minecraft:zombie": 30}}}
            """);
        write("world/stats/" + CAROL + ".json", "{\"stats\": {\"minecraft:killed\": {\"minecraft:zombie\": 12}}}");
        write("world/advancements/" + ALICE + ".json", """
            {"minecraft:story/root": {"done": true}, "minecraft:story/mine_stone": {"criteria": {}, "done": true},
             "minecraft:nether/root": {"done": false}, "DataVersion": 3955}
            """);
        write("world/stats/44444444-4444-4444-4444-444444444444.json", "{\"stats\": {\"minecraft:killed\": {\"minecraft:zombie\": 7}}}");
        game = new Game(dir, holograms, out::add);
    }

    /** Loads the mod and starts the server; holograms as the example's option (null: mod absent). */
    public static TestGame start(Path dir, List<String> holograms) throws IOException {
        TestGame t = new TestGame(dir, holograms);
        t.game.startServer();
        return t;
    }

    public void write(String file, String text) throws IOException {
        Files.createDirectories(dir.resolve(file).getParent());
        Files.writeString(dir.resolve(file), text);
    }

    /** The lines printed for one input line. */
    public List<String> run(String line) throws IOException {
        out.clear();
        game.input(line);
        return new ArrayList<>(out);
    }

    public String text(String line) throws IOException {
        return String.join("\n", run(line));
    }
}
