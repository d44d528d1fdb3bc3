// Stand-in for Minecraft's HoverEvent: the tooltip of a chat component (taken and not kept, as nothing hovers).
package net.minecraft.network.chat;

public class HoverEvent {
    public static final class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>();

        private Action() {}
    }

    /**
     * Keeps neither argument, unlike Minecraft's HoverEvent.
     */
    public <T> HoverEvent(Action<T> action, T value) {}
}
