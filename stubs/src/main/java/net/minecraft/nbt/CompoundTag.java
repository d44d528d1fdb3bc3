// Stand-in for Minecraft's CompoundTag: named NBT values, kept in an adventure-nbt compound.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.TagStringIO;

public class CompoundTag {
    private CompoundBinaryTag tag;

    public CompoundTag() {
        this(CompoundBinaryTag.empty());
    }

    CompoundTag(CompoundBinaryTag tag) {
        this.tag = tag;
    }

    public void m_128359_(String key, String value) { tag = tag.putString(key, value); }

    public void m_128379_(String key, boolean value) { tag = tag.putBoolean(key, value); }

    public String m_128461_(String key) { return tag.getString(key, ""); }

    public boolean m_128471_(String key) { return tag.getBoolean(key, false); }

    public void putByte(String key, byte value) { tag = tag.putByte(key, value); }

    public byte getByte(String key) { return tag.getByte(key, (byte) 0); }

    /**
     * Stores a snapshot: later changes to value don't reach this tag, whereas Minecraft keeps the
     * same object.
     */
    public void put(String key, CompoundTag value) { tag = tag.put(key, value.tag); }

    /** The compound under a key, or null when there is none. */
    public CompoundTag getCompoundOrNull(String key) {
        // Changes to the result don't write back into this tag.
        return tag.get(key) instanceof CompoundBinaryTag c ? new CompoundTag(c) : null;
    }

    public CompoundTag copy() { return new CompoundTag(tag); }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag other && tag.equals(other.tag); }

    @Override
    public int hashCode() { return tag.hashCode(); }

    /** The tag as SNBT text. */
    @Override
    public String toString() {
        try {
            return TagStringIO.get().asString(tag);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
