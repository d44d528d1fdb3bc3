// Stand-in for Minecraft's Objective: a named scoreboard objective.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Objective {
    private final String name;
    private final Component displayName;

    /**
     * Criteria and render type are dropped here; Minecraft keeps them.
     */
    public Objective(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() { return name; }

    public Component getDisplayName() { return displayName; }
}
