// Start example (not part of the mod): `Play <run folder> [--holograms id1,id2]` loads the mod,
// starts the server on the run folder and runs each line of standard input, as typed in the game.
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

public final class Play {
    private Play() {}

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String[] words = String.join(" ", args).trim().split("\\s+");
        List<String> holograms = null;
        if (words.length > 2 && words[1].equals("--holograms")) holograms = Arrays.asList(words[2].split(","));
        else if (words.length > 1 && words[1].equals("--holograms")) holograms = List.of();
        Game game = new Game(Path.of(words[0]), holograms, System.out::println);
        game.startServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            game.input(line);
        }
        game.stopServer();
    }
}
