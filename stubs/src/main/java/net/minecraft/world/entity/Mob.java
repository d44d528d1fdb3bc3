// Stand-in for Minecraft's Mob: a living, non-player entity such as a zombie or skeleton.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
