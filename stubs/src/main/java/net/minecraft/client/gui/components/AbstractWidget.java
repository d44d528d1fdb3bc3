// Stand-in for Minecraft's AbstractWidget: a rectangular GUI element with a message, an active flag and focus.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    /** width */
    protected int f_93618_;
    /** height */
    protected int f_93619_;
    /** active: enabled and clickable */
    public boolean f_93623_ = true;

    private final int x;
    private final int y;
    private Component message;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** getX */
    public int m_252754_() {
        return x;
    }

    /** getY */
    public int m_252907_() {
        return y;
    }

    public int getWidth() {
        return f_93618_;
    }

    public int getHeight() {
        return f_93619_;
    }

    public Component getMessage() {
        return message;
    }

    /** render */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** updateWidgetNarration */
    protected abstract void m_168797_(NarrationElementOutput narration);

    /** isMouseOver: the point lies inside the widget. */
    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        // Minecraft also requires the widget to be active and visible here.
        return mouseX >= x && mouseY >= y
                && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    /** mouseClicked: an active widget under the mouse runs onClick and takes the click. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The button is ignored; Minecraft takes only the left button and plays a click sound.
        if (f_93623_ && m_5953_(mouseX, mouseY)) {
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** Called when the widget takes a click. */
    public void onClick(double mouseX, double mouseY) {
    }

    /** isFocused */
    @Override
    public boolean m_93696_() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
