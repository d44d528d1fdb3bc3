// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent f_11725_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block.barrel.open"));
    public static final SoundEvent f_12275_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "entity.player.levelup"));
}
