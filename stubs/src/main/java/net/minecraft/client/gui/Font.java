// Stand-in for Minecraft's Font: measures text with one AWT font (6px per character, 9px lines).
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class Font {
    /** Offset from the top of a text line (Minecraft's y) to the AWT baseline. */
    private static final int BASELINE = 7;

    private final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    private final FontMetrics metrics;

    public Font() {
        BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scratch.createGraphics();
        applyHints(g);
        this.metrics = g.getFontMetrics(awtFont);
        g.dispose();
    }

    /** width: text width in pixels. */
    public int m_92895_(String text) {
        if (text == null || text.isEmpty()) return 0;
        // Section-sign formatting codes count as text here; Minecraft gives them no width.
        return metrics.stringWidth(text);
    }

    /** plainSubstrByWidth: the longest prefix of the text whose width is at most maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        if (text == null) return "";
        int end = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            if (metrics.stringWidth(text.substring(0, next)) > maxWidth) break;
            end = next;
        }
        return text.substring(0, end);
    }

    /** The AWT font text is drawn and measured with. */
    public java.awt.Font awtFont() {
        return awtFont;
    }

    /** Distance in pixels from the top of a line to the baseline AWT draws at. */
    public int baseline() {
        return BASELINE;
    }

    /** Sets the rendering hints the measurements assume (no anti-aliasing, integer metrics). */
    public void applyHints(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    }
}
