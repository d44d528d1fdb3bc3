// Stand-in for Minecraft's SpawnEggItem: an item naming the entity type it spawns.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    private final Supplier<? extends EntityType<?>> type;

    public SpawnEggItem(Supplier<? extends EntityType<?>> type, Properties properties) {
        super(properties);
        this.type = type;
    }

    /**
     * Ignores the tag; Minecraft reads an entity id from it.
     */
    public EntityType<?> m_43228_(CompoundTag tag) { return type.get(); }
}
