// Stand-in for Minecraft's EditBox: a single-line text field that takes typed characters while focused.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;

    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue: replaces the text, cut to the maximum length. */
    public void m_94144_(String value) {
        String v = value == null ? "" : value;
        this.value = v.length() > maxLength ? v.substring(0, maxLength) : v;
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setMaxLength: also cuts the current text if it is longer. */
    public void m_94199_(int maxLength) {
        this.maxLength = Math.max(0, maxLength);
        if (value.length() > this.maxLength) {
            value = value.substring(0, this.maxLength);
        }
    }

    /** canConsumeInput: focused. */
    public boolean m_94204_() {
        // Checks focus only, where Minecraft's EditBox also requires the box to be visible and
        // editable.
        return m_93696_();
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!m_94204_()) return false;
        if (c < ' ' || c == 127 || c == '\u00a7') return false;
        // Appends at the end, where Minecraft's EditBox inserts at the cursor and replaces any
        // selection.
        if (value.length() < maxLength) {
            value = value + c;
        }
        return true;
    }

    /** keyPressed: Backspace removes the last character; other keys are not handled. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_94204_()) return false;
        // Only Backspace is handled; Minecraft's EditBox also handles Delete, cursor movement,
        // selection and clipboard keys.
        if (keyCode == KEY_BACKSPACE) {
            if (!value.isEmpty()) {
                value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setFocused(true);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int w = f_93618_;
        int h = f_93619_;
        boolean focused = m_93696_();

        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.m_280509_(x, y, x + w, y + h, 0xFF000000);

        int textX = x + 4;
        int textY = y + (h - 8) / 2;
        int room = Math.max(0, w - 8);
        String shown = focused ? tailThatFits(value, room) : font.m_92834_(value, room);
        int endX = textX;
        if (!shown.isEmpty()) {
            endX = g.m_280488_(font, shown, textX, textY, 0xE0E0E0);
        }
        if (focused) {
            g.m_280509_(endX + 1, textY - 1, endX + 2, textY + 9, 0xFFD0D0D0);
        }
    }

    /** The longest end of the text that fits, so the end being typed at stays visible. */
    private String tailThatFits(String text, int maxWidth) {
        int start = 0;
        while (start < text.length() && font.m_92895_(text.substring(start)) > maxWidth) {
            start = text.offsetByCodePoints(start, 1);
        }
        return text.substring(start);
    }

    @Override
    protected void m_168797_(NarrationElementOutput narration) {
    }
}
