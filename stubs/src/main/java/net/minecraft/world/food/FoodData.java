// Stand-in for Minecraft's FoodData: the hunger level (saturation is taken and not kept, as nothing reads it).
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public void m_38705_(int level) { this.foodLevel = level; }

    public void m_38717_(float value) {}

    public int getFoodLevel() { return foodLevel; }
}
