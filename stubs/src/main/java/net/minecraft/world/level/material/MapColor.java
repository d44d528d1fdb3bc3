// Stand-in for Minecraft's MapColor: the colour of a block on maps (nothing draws maps, so none is kept).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor f_283748_ = new MapColor();
    public static final MapColor f_283913_ = new MapColor();

    private MapColor() {}
}
