// Stand-in for Minecraft's AbstractTexture: base type of textures kept by the TextureManager.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

public abstract class AbstractTexture {
    /** The pixels GuiGraphics draws from, or null if the texture has none. */
    public abstract BufferedImage pixels();
}
