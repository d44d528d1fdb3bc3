// Stand-in for Minecraft's EquipmentSlot: hands and armour slots.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(-1), OFFHAND(-1), FEET(0), LEGS(1), CHEST(2), HEAD(3);

    private final int armorIndex;

    EquipmentSlot(int armorIndex) {
        this.armorIndex = armorIndex;
    }

    /** Index into the armour list, or -1 for a hand. */
    public int armorIndex() { return armorIndex; }
}
