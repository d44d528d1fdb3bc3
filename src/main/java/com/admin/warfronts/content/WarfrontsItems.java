/*
 * Registers an inventory item for each block in WarfrontsBlocks under the same name, so the blocks
 * can be held and placed.
 */
package com.admin.warfronts.content;

import com.admin.warfronts.WarfrontsMod;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class WarfrontsItems {
    private WarfrontsItems() {}

    public static final DeferredRegister<Item> REGISTER = DeferredRegister.create(ForgeRegistries.ITEMS, WarfrontsMod.MODID);

    public static final RegistryObject<Item> MEDKIT = REGISTER.register("medkit", () ->
        new BlockItem(WarfrontsBlocks.MEDKIT.get(), new Item.Properties())
    );

    public static final RegistryObject<Item> AMMO_BOX = REGISTER.register("ammo_box", () ->
        new BlockItem(WarfrontsBlocks.AMMO_BOX.get(), new Item.Properties())
    );
}
