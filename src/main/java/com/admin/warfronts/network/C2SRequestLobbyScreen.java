/*
 * An empty client-to-server message: encode writes nothing and decode returns a fresh instance, so
 * the packet's arrival is the whole request. On the server thread, handle reopens the lobby screen
 * for the player who sent it.
 */
package com.admin.warfronts.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client asks the server to (re)open the lobby screen, e.g. from the lobby's Refresh button. */
public final class C2SRequestLobbyScreen {

    public C2SRequestLobbyScreen() {}

    public static void encode(C2SRequestLobbyScreen msg, FriendlyByteBuf buf) {
        // no payload
    }

    public static C2SRequestLobbyScreen decode(FriendlyByteBuf buf) {
        return new C2SRequestLobbyScreen();
    }

    /**
     * The sender lookup and openLobbyScreen run inside enqueueWork, so they run on the main server
     * thread. A null sender, meaning no player is attached to the connection, is ignored. The
     * packet is marked handled either way.
     */
    public static void handle(C2SRequestLobbyScreen msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            NetworkHandler.openLobbyScreen(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
