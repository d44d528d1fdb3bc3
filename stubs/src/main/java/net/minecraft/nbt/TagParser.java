// Stand-in for Minecraft's TagParser: reads SNBT text into a CompoundTag.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;

import net.kyori.adventure.nbt.TagStringIO;

public final class TagParser {
    private TagParser() {}

    public static CompoundTag m_129359_(String snbt) throws CommandSyntaxException {
        try {
            return new CompoundTag(TagStringIO.get().asCompound(snbt));
        } catch (IOException | RuntimeException e) {
            throw new CommandSyntaxException("Invalid SNBT: " + e.getMessage());
        }
    }
}
