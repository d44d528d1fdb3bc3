// Stand-in for Minecraft's Screen: widgets, input and drawing of a GUI screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    private static final int KEY_ESCAPE = 256;

    /** minecraft */
    protected Minecraft f_96541_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** font */
    protected Font f_96547_;

    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    /**
     * The title is ignored in this stub. Minecraft's Screen keeps it.
     */
    protected Screen(Component title) {
    }

    /** Called by Minecraft.setScreen: sets minecraft, size and font, clears the widgets and runs m_7856_. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        clearAllWidgets();
        m_7856_();
    }

    /** init: builds the widgets. */
    protected void m_7856_() {
    }

    /** Called by Minecraft.setScreen when this screen is replaced or closed. */
    public void removed() {
    }

    /** tick */
    public void m_86600_() {
    }

    /** shouldCloseOnEsc */
    public boolean m_6913_() {
        return true;
    }

    /** render: draws every widget. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground: darkens the whole screen. */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** clearWidgets */
    protected void m_169413_() {
        clearAllWidgets();
    }

    private void clearAllWidgets() {
        setFocused(null);
        widgets.clear();
    }

    /** The widgets in the order they were added (a copy). */
    public List<AbstractWidget> widgets() {
        return List.copyOf(widgets);
    }

    /** Moves keyboard focus to the widget (null: no focus). */
    public void setFocused(AbstractWidget widget) {
        if (focused != null && focused != widget) {
            focused.setFocused(false);
        }
        focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }

    /** mouseClicked: the first active widget under the mouse takes the click and the focus. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Focus moves here before the widget's result is known and is cleared on a miss.
        // Minecraft's Screen focuses only a child whose click handler returns true.
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.f_93623_ && widget.m_5953_(mouseX, mouseY)) {
                setFocused(widget);
                return widget.m_6375_(mouseX, mouseY, button);
            }
        }
        setFocused(null);
        return false;
    }

    /** keyPressed: Escape closes the screen if m_6913_ allows it; other keys go to the focused widget. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE && m_6913_()) {
            if (f_96541_ != null) {
                f_96541_.m_91152_(null);
            }
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    /** A typed character goes to the focused widget. */
    @Override
    public boolean charTyped(char c, int modifiers) {
        return focused != null && focused.charTyped(c, modifiers);
    }
}
