/*
 * Declares the mod's two placeable blocks in a deferred block register. Each entry builds its
 * block from a property chain only when the register fires. The registry names medkit and ammo_box
 * are reused by the matching item entries, which look these objects up.
 */
package com.admin.warfronts.content;

import com.admin.warfronts.WarfrontsMod;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class WarfrontsBlocks {
    private WarfrontsBlocks() {}

    public static final DeferredRegister<Block> REGISTER = DeferredRegister.create(ForgeRegistries.BLOCKS, WarfrontsMod.MODID);

    public static final RegistryObject<Block> MEDKIT = REGISTER.register("medkit", () ->
        new MedkitBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283913_)
            .m_60978_(0.8f)
            .m_60918_(SoundType.f_56745_)
            .m_60955_())
    );

    /**
     * Differs from the medkit entry only in map color, strength value and sound type.
     */
    public static final RegistryObject<Block> AMMO_BOX = REGISTER.register("ammo_box", () ->
        new AmmoBoxBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283748_)
            .m_60978_(1.2f)
            .m_60918_(SoundType.f_56736_)
            .m_60955_())
    );
}
