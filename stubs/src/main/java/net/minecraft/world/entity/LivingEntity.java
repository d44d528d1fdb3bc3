// Stand-in for Minecraft's LivingEntity: an entity with health, attributes and equipment that can be hurt and die.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        type.defaultAttributes().forEach((attribute, value) -> attributes.put(attribute, new AttributeInstance(value)));
        this.health = m_21233_();
    }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }

    public float m_21223_() { return health; }

    public float m_21233_() {
        AttributeInstance max = attributes.get(Attributes.f_22276_);
        return max != null ? (float) max.m_22115_() : 20.0f;
    }

    public void m_21153_(float value) { this.health = Math.max(0.0f, Math.min(m_21233_(), value)); }

    public boolean isDeadOrDying() { return health <= 0.0f; }

    @Override
    public boolean m_6084_() { return super.m_6084_() && !isDeadOrDying(); }

    public boolean m_21219_() { return false; }

    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    /** Posts LivingHurtEvent, lowers health, and at 0 posts LivingDeathEvent; each may be cancelled. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // There is no invulnerability time after a hit, no LivingAttackEvent, no armour and no
        // LivingDamageEvent here, and Forge's hurt has each of them.
        if (isRemoved() || isDeadOrDying() || level.f_46443_) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0) return false;
        m_21153_(health - hurt.getAmount());
        if (isDeadOrDying() && !MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            die(source);
        }
        return true;
    }

    /** What a real death does: a mob leaves its level; a player stays dead until it respawns. */
    protected void die(DamageSource source) {
        // This only removes the entity, while Minecraft's death also drops loot and experience and
        // leaves the body in place for the death animation.
        discard();
    }
}
