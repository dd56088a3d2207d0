/*
 * Server-to-client payload carrying a player name and a gzip-compressed JSON report. The codec
 * writes the name as a string capped at 256 characters, then the raw bytes.
 */
package fr.ixnetra.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenStatsPayload(String targetName, byte[] gzipJson) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenStatsPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ixnetra", "open_stats"));

    public static final StreamCodec<FriendlyByteBuf, OpenStatsPayload> STREAM_CODEC =
            StreamCodec.of(OpenStatsPayload::write, OpenStatsPayload::read);

    private static void write(FriendlyByteBuf buf, OpenStatsPayload p) {
        buf.writeUtf(p.targetName(), 256);
        buf.writeBytes(p.gzipJson());
    }

    private static OpenStatsPayload read(FriendlyByteBuf buf) {
        String name = buf.readUtf(256);
        // The byte body has no length prefix, so it takes every byte left in the buffer; it must
        // stay the last field both written and read.
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return new OpenStatsPayload(name, bytes);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
