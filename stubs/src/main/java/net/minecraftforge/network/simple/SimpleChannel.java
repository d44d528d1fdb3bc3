// Stand-in for Forge's SimpleChannel: each message is encoded into a FriendlyByteBuf and decoded again before its handler
// runs; to the keyboard's client (Dist.CLIENT) or from it to the server with its player as sender; other players' packets are dropped.
// What the client sends while it handles an input (see clientInput) reaches the server once that input is done, as over a connection.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private record Message<M>(NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private static final List<Runnable> HELD = new ArrayList<>();
    private static boolean inInput;

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        // The id is unused and messages are keyed by class, unlike Forge, which writes the id into
        // each packet as its discriminator.
        return new MessageBuilder<>(type, direction);
    }

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        private MessageBuilder(Class<M> type, NetworkDirection direction) {
            this.type = type;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = handler;
            return this;
        }

        public void add() {
            if (messages.putIfAbsent(type, new Message<>(direction, encoder, decoder, handler)) != null) {
                throw new IllegalStateException("Message " + type.getName() + " registered twice on " + name);
            }
        }
    }

    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        if (!isKeyboardPlayer(target.player())) return;
        deliver(msg, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    public <M> void sendToServer(M msg) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Minecraft mc = Minecraft.m_91087_();
        ServerPlayer sender = server != null && mc.f_91074_ != null ? server.m_6846_().m_11259_(mc.f_91074_.m_20148_()) : null;
        if (sender == null) return;
        if (inInput) {
            HELD.add(() -> deliver(msg, NetworkDirection.PLAY_TO_SERVER, sender));
            return;
        }
        deliver(msg, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /** Runs one client input (click, key, typed text); packets it sends to the server are delivered after it. */
    public static void clientInput(Runnable input) {
        inInput = true;
        try {
            input.run();
        } finally {
            inInput = false;
            List<Runnable> sent = new ArrayList<>(HELD);
            HELD.clear();
            sent.forEach(Runnable::run);
        }
    }

    private static boolean isKeyboardPlayer(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        return player != null && mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(player.m_20148_());
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M msg, NetworkDirection direction, ServerPlayer sender) {
        Message<M> message = (Message<M>) messages.get(msg.getClass());
        if (message == null) throw new IllegalArgumentException("Unregistered message " + msg.getClass().getName() + " on " + name);
        if (message.direction() != direction) {
            throw new IllegalStateException("Message " + msg.getClass().getSimpleName() + " is " + message.direction() + ", not " + direction);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        message.encoder().accept(msg, buf);
        M decoded = message.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // The handler runs within the send call on the caller's thread, unlike Forge, which
        // handles the packet later on the receiver's main thread.
        message.handler().accept(decoded, () -> context);
    }
}
