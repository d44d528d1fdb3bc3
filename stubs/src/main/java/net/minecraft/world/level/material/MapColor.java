// Stand-in for Minecraft's MapColor: the colour of a block on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor f_283748_ = new MapColor(0x664C33);
    public static final MapColor f_283913_ = new MapColor(0x993333);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
