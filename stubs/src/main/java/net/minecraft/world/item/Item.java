// Stand-in for Minecraft's Item: a registered kind of item, named after its id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Item {
    public static class Properties {
    }

    public Item(Properties properties) {
    }

    /** The display name made from the id: "minecraft:iron_sword" gives "Iron Sword". */
    public String getName() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        StringBuilder sb = new StringBuilder();
        for (String word : id.getPath().split("_")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(this)); }
}
