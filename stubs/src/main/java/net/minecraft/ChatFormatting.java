// Stand-in for Minecraft's ChatFormatting: the chat colours and formats.
package net.minecraft;

/**
 * Only eleven of Minecraft's twenty-two values exist here.
 */
public enum ChatFormatting {
    GOLD(0xFFAA00), GRAY(0xAAAAAA), DARK_GRAY(0x555555), BLUE(0x5555FF), GREEN(0x55FF55),
    AQUA(0x55FFFF), RED(0xFF5555), YELLOW(0xFFFF55), WHITE(0xFFFFFF),
    BOLD(-1), RESET(-1);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public boolean isColor() { return color >= 0; }

    public Integer getColor() { return color >= 0 ? color : null; }
}
