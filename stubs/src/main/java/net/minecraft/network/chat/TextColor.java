// Stand-in for Minecraft's TextColor: an RGB text colour.
package net.minecraft.network.chat;

public final class TextColor {
    private final int rgb;

    private TextColor(int rgb) {
        this.rgb = rgb;
    }

    public static TextColor m_131266_(int rgb) { return new TextColor(rgb & 0xFFFFFF); }

    public int getValue() { return rgb; }
}
