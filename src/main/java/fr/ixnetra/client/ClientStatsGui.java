/*
 * Opens the stats screen on the client from a server payload whose JSON report arrives
 * gzip-compressed: it decompresses with StatsService.gunzip, decodes the bytes as UTF-8, parses a
 * JSON object and hands it to StatsScreen.
 */
package fr.ixnetra.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.ixnetra.IxneTra;
import fr.ixnetra.client.screen.StatsScreen;
import fr.ixnetra.network.OpenStatsPayload;
import fr.ixnetra.server.StatsService;

import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;

/**
 * Côté client : reçoit la charge utile envoyée par le serveur
 * (décompressée) et ouvre l'écran {@link StatsScreen}.
 */
public final class ClientStatsGui {

    private ClientStatsGui() {}

    public static void open(OpenStatsPayload payload) {
        final Minecraft mc = Minecraft.getInstance();
        // Nothing is opened when no local player exists, for example outside a world.
        if (mc.player == null) return;
        try {
            byte[] raw = StatsService.gunzip(payload.gzipJson());
            String json = new String(raw, StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // The report's own "target" field takes precedence over the payload's target name.
            String target = root.has("target") ? root.get("target").getAsString() : payload.targetName();
            mc.setScreen(new StatsScreen(root, target));
        } catch (Exception e) {
            IxneTra.LOGGER.error("Impossible d'ouvrir l'écran IxneTra", e);
        }
    }
}
