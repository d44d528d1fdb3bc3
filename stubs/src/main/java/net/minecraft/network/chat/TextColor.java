// Stand-in for Minecraft's TextColor: a text colour (not kept, as nothing reads it).
package net.minecraft.network.chat;

public final class TextColor {
    private TextColor() {}

    /**
     * Drops the colour value, unlike Minecraft.
     */
    public static TextColor m_131266_(int rgb) { return new TextColor(); }
}
