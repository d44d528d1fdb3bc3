// Stand-in for Minecraft's Items: the vanilla items the mod and its jobs use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class Items {
    private Items() {}

    /**
     * Air is a plain Item here, while Minecraft makes it an AirItem tied to the air block.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item f_41996_ = register("tnt");
    public static final Item f_42000_ = register("torch");
    public static final Item f_42383_ = register("iron_sword");
    public static final Item f_42385_ = register("iron_pickaxe");
    public static final Item f_42406_ = register("bread");
    public static final Item f_42411_ = register("bow");
    public static final Item f_42412_ = register("arrow");
    public static final Item f_42436_ = register("golden_apple");
    public static final Item f_42580_ = register("cooked_beef");
    public static final Item f_42717_ = register("crossbow");
    public static final Item f_42740_ = register("shield");
    public static final Item f_151059_ = register("spyglass");
    public static final Item SPECTRAL_ARROW = register("spectral_arrow");
    public static final Item IRON_HELMET = register("iron_helmet");
    public static final Item IRON_CHESTPLATE = register("iron_chestplate");
    public static final Item IRON_LEGGINGS = register("iron_leggings");
    public static final Item IRON_BOOTS = register("iron_boots");
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg", new SpawnEggItem(() -> EntityType.ZOMBIE, new Item.Properties()));
    public static final Item SKELETON_SPAWN_EGG = register("skeleton_spawn_egg", new SpawnEggItem(() -> EntityType.SKELETON, new Item.Properties()));

    private static Item register(String id) {
        return register(id, new Item(new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", id), item);
    }

    public static void bootstrap() {}
}
