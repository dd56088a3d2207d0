// Stand-in for NeoForge (not the real loader): sends a packet to a player. The packet is really
// encoded with its registered codec and decoded again; the player at this client gets it handled.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> reg = PayloadRegistrar.toClient(payload.type());
        if (reg == null) throw new IllegalStateException("Unregistered payload type " + payload.type().id());
        deliver(player, reg, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(ServerPlayer player, PayloadRegistrar.Registration<T> reg,
            CustomPacketPayload payload) {
        FriendlyByteBuf out = new FriendlyByteBuf();
        reg.codec().encode(out, (T) payload);
        T received = reg.codec().decode(new FriendlyByteBuf(out.array()));
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null && mc.player.getUUID().equals(player.getUUID())) {
            reg.handler().handle(received, task -> CompletableFuture.runAsync(task, Runnable::run));
        }
    }
}
