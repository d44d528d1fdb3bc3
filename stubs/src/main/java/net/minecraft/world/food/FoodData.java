// Stand-in for Minecraft's FoodData: hunger and saturation.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5.0f;

    public void m_38705_(int level) { this.foodLevel = level; }

    public void m_38717_(float value) { this.saturation = value; }

    public int getFoodLevel() { return foodLevel; }
}
