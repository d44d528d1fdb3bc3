// Stand-in for Minecraft's NarrationElementOutput: where a widget would put its narrator text (unused here).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
