/*
 * Declares the mod's sound events through a DeferredRegister that WarfrontsMod attaches to the mod
 * event bus. Each RegistryObject resolves only once registration has run, so reading one earlier
 * fails.
 */
package com.admin.warfronts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class WarfrontsSounds {

    private WarfrontsSounds() {}

    public static final DeferredRegister<SoundEvent> REGISTER =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, WarfrontsMod.MODID);

    public static final RegistryObject<SoundEvent> ROUND_START =
            register("round_start");

    public static final RegistryObject<SoundEvent> ROUND_START_WAVES =
            register("round_start_waves");

    public static final RegistryObject<SoundEvent> ROUND_END =
            register("round_end");

    public static final RegistryObject<SoundEvent> CONQUEST_BLEED =
            register("conquest_bleed");

    /**
     * The same id serves as the registry name and as the path of the location passed to m_262824_;
     * for example, "round_end" maps to warfronts:round_end for both.
     */
    private static RegistryObject<SoundEvent> register(String id) {
        ResourceLocation rl = WarfrontsMod.id(id);
        return REGISTER.register(id, () -> SoundEvent.m_262824_(rl));
    }
}
