// Stand-in for Minecraft's GuiGraphics: draws GUI rectangles, text and textures onto a BufferedImage and records the text.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {

    /** One drawString call: the text and where it was drawn. */
    public record DrawnString(String text, int x, int y) {
    }

    private final BufferedImage image;
    private final Graphics2D g;
    private final List<DrawnString> drawnStrings = new ArrayList<>();

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        this.g.setComposite(AlphaComposite.SrcOver);
        this.g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        this.g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    }

    /** The image everything is drawn on. */
    public BufferedImage image() {
        return image;
    }

    /** Every string drawn so far, in drawing order. */
    public List<DrawnString> drawnStrings() {
        return Collections.unmodifiableList(drawnStrings);
    }

    /** fill: blends the ARGB colour over the rectangle between the two corners (right/bottom edge exclusive). */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        int minX = Math.min(x1, x2);
        int maxX = Math.max(x1, x2);
        int minY = Math.min(y1, y2);
        int maxY = Math.max(y1, y2);
        if (minX == maxX || minY == maxY) return;
        g.setColor(new Color(argb, true));
        g.fillRect(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * drawString: draws the text, its top-left at (x, y), in the RGB colour (opaque unless it gives an alpha),
     * records it, and returns the x just after the text.
     */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        if (text == null) return x;
        drawnStrings.add(new DrawnString(text, x, y));
        if (text.isEmpty()) return x;

        font.applyHints(g);
        g.setFont(font.awtFont());
        // Minecraft also draws alpha 1 to 3 opaque; here only alpha 0 becomes opaque.
        g.setColor(new Color(color, color >>> 24 != 0));
        // No drop shadow, though Minecraft's five-argument drawString adds one.
        g.drawString(text, x, y + font.baseline());
        return x + font.m_92895_(text);
    }

    /**
     * blit: draws the region (u, v, uWidth, vHeight) of the texture registered under the id, whose UV space is
     * texWidth x texHeight, scaled into (x, y, width, height). Unknown ids draw nothing.
     */
    public void m_280411_(ResourceLocation id, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int texWidth, int texHeight) {
        if (width <= 0 || height <= 0 || uWidth <= 0 || vHeight <= 0 || texWidth <= 0 || texHeight <= 0) return;
        AbstractTexture texture = Minecraft.m_91087_().m_91097_().getTexture(id);
        // For an unknown id Minecraft draws its missing-texture pattern; this draws nothing.
        if (texture == null) return;
        BufferedImage src = texture.pixels();
        if (src == null) return;

        double sx = (double) src.getWidth() / texWidth;
        double sy = (double) src.getHeight() / texHeight;
        int sx1 = (int) Math.round(u * sx);
        int sy1 = (int) Math.round(v * sy);
        int sx2 = (int) Math.round((u + uWidth) * sx);
        int sy2 = (int) Math.round((v + vHeight) * sy);
        g.drawImage(src, x, y, x + width, y + height, sx1, sy1, sx2, sy2, null);
    }
}
