/*
 * Registers the one server-to-client payload on the versioned "ixnetra" channel and routes each
 * received OpenStatsPayload to the client stats screen.
 */
package fr.ixnetra.network;

import fr.ixnetra.client.ClientStatsGui;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PayloadRegistration {

    private PayloadRegistration() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Client and server must register the same version "1" on the "ixnetra" channel.
        final PayloadRegistrar registrar = event.registrar("ixnetra").versioned("1");
        registrar.playToClient(OpenStatsPayload.TYPE, OpenStatsPayload.STREAM_CODEC, PayloadRegistration::handleOpenStats);
    }

    private static void handleOpenStats(OpenStatsPayload payload, IPayloadContext context) {
        // enqueueWork defers opening the screen to the game's main thread, where screen changes
        // belong, instead of opening it inside the handler call.
        context.enqueueWork(() -> ClientStatsGui.open(payload));
    }
}
