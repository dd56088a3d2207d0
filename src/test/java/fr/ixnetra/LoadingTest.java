/*
 * Starts the test game and checks that loading the mod made the server commands "ixnetra config"
 * and "stats reload" and the client commands "ixnetra" and "stats" runnable from the console, and
 * that the stats-screen payload type has a client registration.
 */
package fr.ixnetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import fr.ixnetra.network.OpenStatsPayload;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadingTest {
    @TempDir
    Path dir;

    @Test
    void loadingRegistersCommandsOnBothSidesAndThePayload() throws Exception {
        TestGame t = TestGame.start(dir, null);
        CommandSourceStack console = t.game.server.createCommandSourceStack();
        // Brigadier's execute returns the command's result count, so 1 means the command ran.
        assertEquals(1, t.game.server.getCommands().getDispatcher().execute("ixnetra config", console));
        assertEquals(1, t.game.server.getCommands().getDispatcher().execute("stats reload", console));
        assertEquals(1, t.game.clientCommands.execute("ixnetra", console));
        assertEquals(1, t.game.clientCommands.execute("stats", console));
        assertNotNull(PayloadRegistrar.toClient(OpenStatsPayload.TYPE));
    }
}
