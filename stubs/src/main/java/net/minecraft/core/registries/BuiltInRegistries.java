// Stand-in for Minecraft's BuiltInRegistries: the block, item, entity type and sound registries.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /**
     * A plain registry here, so an unknown id gives null; Minecraft's block registry is defaulted
     * and answers air.
     */
    public static final Registry<Block> BLOCK = new Registry<>(new ResourceLocation("minecraft", "block"));
    public static final DefaultedRegistry<Item> f_257033_ =
            new DefaultedRegistry<>(new ResourceLocation("minecraft", "item"), new ResourceLocation("minecraft", "air"));
    public static final DefaultedRegistry<EntityType<?>> f_256780_ =
            new DefaultedRegistry<>(new ResourceLocation("minecraft", "entity_type"), new ResourceLocation("minecraft", "pig"));
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(new ResourceLocation("minecraft", "sound_event"));

    static {
        Items.bootstrap();
        EntityType.bootstrap();
    }
}
