// Stand-in for Minecraft's FriendlyByteBuf: a netty buffer with VarInts, strings and enums.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

/**
 * Wraps a ByteBuf instead of extending it as Minecraft's does, so only the methods below exist.
 */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf() {
        this(Unpooled.buffer());
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf m_130070_(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // Checks only the UTF-8 byte count, not also Minecraft's 32767-character limit, and throws
        // IllegalStateException where Minecraft throws EncoderException.
        if (bytes.length > MAX_STRING_LENGTH * 3) throw new IllegalStateException("String too big (" + bytes.length + " bytes)");
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String m_130277_() { return m_130136_(MAX_STRING_LENGTH); }

    public String m_130136_(int maxLength) {
        int bytes = m_130242_();
        if (bytes > maxLength * 3) throw new IllegalStateException("Encoded string too long: " + bytes + " > " + maxLength * 3);
        String value = source.readCharSequence(bytes, StandardCharsets.UTF_8).toString();
        if (value.length() > maxLength) throw new IllegalStateException("String too long: " + value.length() + " > " + maxLength);
        return value;
    }

    public FriendlyByteBuf m_130068_(Enum<?> value) { return m_130130_(value.ordinal()); }

    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() { return source.readBoolean(); }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public int readInt() { return source.readInt(); }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public double readDouble() { return source.readDouble(); }
}
