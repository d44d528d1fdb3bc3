// Stand-in for Minecraft's DamageSources: makes the damage sources the game deals.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource m_269264_() { return new DamageSource(null, null); }

    public DamageSource playerAttack(Player attacker) { return new DamageSource(attacker, attacker); }
}
