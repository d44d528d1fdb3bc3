// Stand-in for Minecraft's Style: colour, formats and click/hover actions of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style f_131099_ = new Style(null, false, null, null);

    private final TextColor color;
    private final boolean bold;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(TextColor color, boolean bold, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public Style m_131142_(ClickEvent click) { return new Style(color, bold, click, hoverEvent); }

    public Style m_131144_(HoverEvent hover) { return new Style(color, bold, clickEvent, hover); }

    public Style m_131148_(TextColor newColor) { return new Style(newColor, bold, clickEvent, hoverEvent); }

    Style applyFormat(ChatFormatting format) {
        if (format.isColor()) return m_131148_(TextColor.m_131266_(format.getColor()));
        if (format == ChatFormatting.BOLD) return new Style(color, true, clickEvent, hoverEvent);
        // Italic, underline and other such formats leave the style unchanged here, while
        // Minecraft's Style sets each of them.
        return format == ChatFormatting.RESET ? f_131099_ : this;
    }

    /** This style's set parts laid over the given one. */
    Style applyTo(Style base) {
        return new Style(color != null ? color : base.color, bold || base.bold,
                clickEvent != null ? clickEvent : base.clickEvent, hoverEvent != null ? hoverEvent : base.hoverEvent);
    }
}
