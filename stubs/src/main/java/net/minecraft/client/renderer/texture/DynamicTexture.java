// Stand-in for Minecraft's DynamicTexture: a texture made from a NativeImage held in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage image;

    public DynamicTexture(NativeImage image) {
        this.image = image;
    }

    @Override
    public BufferedImage pixels() {
        return image == null ? null : image.image();
    }
}
