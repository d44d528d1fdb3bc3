// Stand-in for Minecraft's Component: chat text with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    static MutableComponent m_237119_() { return new MutableComponent(""); }

    Style m_7383_();

    String text();

    List<Component> siblings();

    /** The plain text of this component and its siblings. */
    default String getString() {
        StringBuilder sb = new StringBuilder(text());
        for (Component c : siblings()) sb.append(c.getString());
        return sb.toString();
    }
}
