// Stand-in for Minecraft's ObjectiveCriteria: how an objective's scores are set.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    public enum RenderType { INTEGER }

    public static final ObjectiveCriteria f_83588_ = new ObjectiveCriteria();

    private ObjectiveCriteria() {}
}
