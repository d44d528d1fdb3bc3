// Stand-in for Minecraft's Button: a clickable labelled box that runs an OnPress action.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {

    /** The action run when the button is clicked. */
    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    /** Builder returned by {@link Button#m_253074_}. */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds */
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build */
        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress);
        }
    }

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** Runs the button's action. */
    public void onPress() {
        if (onPress != null) onPress.onPress(this);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int w = f_93618_;
        int h = f_93619_;
        boolean hovered = f_93623_ && m_5953_(mouseX, mouseY);

        int border = hovered ? 0xFFFFFFFF : 0xFF000000;
        int fill = !f_93623_ ? 0xFF2C2C2C : hovered ? 0xFF7A7A7A : 0xFF5A5A5A;
        // Draws flat coloured rectangles, where Minecraft's Button draws its textured button
        // sprite.
        g.m_280509_(x, y, x + w, y + h, border);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, fill);

        Component message = getMessage();
        String label = message == null ? "" : message.getString();
        if (label.isEmpty()) return;
        Font font = Minecraft.m_91087_().f_91062_;
        // Centres the label even when it is wider than the button, where Minecraft scrolls text
        // that does not fit.
        int tx = x + (w - font.m_92895_(label)) / 2;
        int ty = y + (h - 8) / 2;
        g.m_280488_(font, label, tx, ty, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    /**
     * Adds nothing, where Minecraft's Button narrates its label and a usage hint.
     */
    @Override
    protected void m_168797_(NarrationElementOutput narration) {
    }
}
