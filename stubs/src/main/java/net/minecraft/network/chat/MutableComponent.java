// Stand-in for Minecraft's MutableComponent: a component whose style and siblings can change.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public Style m_7383_() { return style; }

    @Override
    public String text() { return text; }

    @Override
    public List<Component> siblings() { return siblings; }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> edit) { return m_6270_(edit.apply(style)); }

    public MutableComponent m_130940_(ChatFormatting format) { return m_6270_(style.applyFormat(format)); }

    public MutableComponent m_130948_(Style other) { return m_6270_(other.applyTo(style)); }

    public MutableComponent m_6270_(Style newStyle) {
        this.style = newStyle;
        return this;
    }

    /**
     * This returns the plain text; Minecraft's MutableComponent.toString gives a debug form with
     * the contents, style and siblings instead.
     */
    @Override
    public String toString() { return getString(); }
}
