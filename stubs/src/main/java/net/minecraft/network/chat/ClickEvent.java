// Stand-in for Minecraft's ClickEvent: what clicking a chat component does (taken and not kept, as nothing clicks).
package net.minecraft.network.chat;

public class ClickEvent {
    public enum Action { RUN_COMMAND, COPY_TO_CLIPBOARD }

    /**
     * Keeps neither argument, unlike Minecraft's ClickEvent.
     */
    public ClickEvent(Action action, String value) {}
}
