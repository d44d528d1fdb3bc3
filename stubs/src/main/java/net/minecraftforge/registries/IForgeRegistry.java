// Stand-in for Forge's IForgeRegistry: a registry mods add entries to.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    <U extends V> U register(ResourceLocation id, U value);
}
