// Stand-in for Minecraft 1.21.1 (not the real game): the byte buffer packets are written to and read from.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] data;
    private int readerIndex;

    /** An empty buffer to write to. */
    public FriendlyByteBuf() {
    }

    /** A buffer holding bytes to read. */
    public FriendlyByteBuf(byte[] bytes) {
        this.data = bytes;
    }

    public byte[] array() {
        return out.toByteArray();
    }

    /** A VarInt byte count, then the UTF-8 bytes; a string longer than maxLength is refused. */
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        int n = bytes.length;
        while ((n & ~0x7F) != 0) {
            out.write((n & 0x7F) | 0x80);
            n >>>= 7;
        }
        out.write(n);
        return writeBytes(bytes);
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
        return this;
    }

    public String readUtf(int maxLength) {
        int n = 0;
        int shift = 0;
        byte b;
        do {
            b = data[readerIndex++];
            n |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        if (n > maxLength * 3) throw new IllegalArgumentException("String too long: " + n + " bytes, max " + maxLength * 3);
        String s = new String(data, readerIndex, n, StandardCharsets.UTF_8);
        readerIndex += n;
        if (s.length() > maxLength) throw new IllegalArgumentException("String too long: " + s.length() + " characters, max " + maxLength);
        return s;
    }

    public int readableBytes() {
        return data.length - readerIndex;
    }

    public FriendlyByteBuf readBytes(byte[] dest) {
        System.arraycopy(data, readerIndex, dest, 0, dest.length);
        readerIndex += dest.length;
        return this;
    }
}
