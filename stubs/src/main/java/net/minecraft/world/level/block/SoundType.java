// Stand-in for Minecraft's SoundType: the sound group of a block.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType f_56736_ = new SoundType("wood");
    public static final SoundType f_56745_ = new SoundType("wool");

    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
