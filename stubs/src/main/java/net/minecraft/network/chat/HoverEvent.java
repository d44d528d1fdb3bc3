// Stand-in for Minecraft's HoverEvent: the tooltip of a chat component.
package net.minecraft.network.chat;

public class HoverEvent {
    public static final class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>();

        private Action() {}
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() { return action; }

    public Object getValue() { return value; }
}
