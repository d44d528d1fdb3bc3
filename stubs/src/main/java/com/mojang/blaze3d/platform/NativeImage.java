// Stand-in for Minecraft's NativeImage: a decoded PNG image, held as an AWT BufferedImage.
package com.mojang.blaze3d.platform;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class NativeImage {
    private final BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    /** read: decodes a PNG from the stream; IOException if it is not a readable PNG. */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        if (in == null) throw new IOException("no input stream");
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("png");
        if (!readers.hasNext()) throw new IOException("no PNG decoder available");
        ImageReader reader = readers.next();
        try (ImageInputStream iis = ImageIO.createImageInputStream(in)) {
            if (iis == null) throw new IOException("cannot read image stream");
            reader.setInput(iis, true, true);
            BufferedImage decoded;
            try {
                decoded = reader.read(0);
            } catch (RuntimeException e) {
                throw new IOException("not a valid PNG image", e);
            }
            if (decoded == null) throw new IOException("not a valid PNG image");
            return new NativeImage(toArgb(decoded));
        } finally {
            reader.dispose();
        }
    }

    private static BufferedImage toArgb(BufferedImage src) {
        if (src.getType() == BufferedImage.TYPE_INT_ARGB) return src;
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return out;
    }

    /** getWidth */
    public int m_84982_() {
        return image.getWidth();
    }

    /** getHeight */
    public int m_85084_() {
        return image.getHeight();
    }

    /** The decoded pixels (TYPE_INT_ARGB). */
    public BufferedImage image() {
        return image;
    }
}
