// Stand-in for Minecraft's NativeImage: a decoded PNG image, held as an AWT BufferedImage.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage {
    private final BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    /** read: decodes a PNG from the stream; IOException if it is not a readable image. */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage decoded = ImageIO.read(in);
        if (decoded == null) throw new IOException("not a valid PNG image");
        return new NativeImage(decoded);
    }

    /** getWidth */
    public int m_84982_() {
        return image.getWidth();
    }

    /** getHeight */
    public int m_85084_() {
        return image.getHeight();
    }

    /** The decoded pixels. */
    public BufferedImage image() {
        return image;
    }
}
