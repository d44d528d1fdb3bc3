// Stand-in for Minecraft's Player: a named living entity with an inventory and food.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Dying does nothing in this stub, while Minecraft's player drops its items and counts the death;
 * equipping only sets the slot, with no equip sound.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = uuid;
        this.name = name;
    }

    public Inventory m_150109_() { return inventory; }

    public FoodData m_36324_() { return foodData; }

    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

    @Override
    public String m_6302_() { return name; }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.f_35974_.get(inventory.selected);
        if (slot == EquipmentSlot.OFFHAND) return inventory.offhand.get(0);
        return inventory.armor.get(slot.armorIndex());
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.selected, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.offhand.set(0, stack);
        else inventory.armor.set(slot.armorIndex(), stack);
    }

    public void m_5661_(Component message, boolean actionBar) {}

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    @Override
    protected void die(net.minecraft.world.damagesource.DamageSource source) {}
}
