/*
 * Carries the server's answer to a deployment request to the client: the game id, whether the
 * request was accepted, and a reason text. encode and decode keep the same field order, and handle
 * forwards the decoded message to ClientPacketHandlers on the client's main thread.
 */
package com.admin.warfronts.network;

import com.admin.warfronts.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class S2CDeploymentResult {

    public String gameId;
    public boolean accepted;
    public String reason;

    public S2CDeploymentResult() {}

    public S2CDeploymentResult(String gameId, boolean accepted, String reason) {
        this.gameId = gameId;
        this.accepted = accepted;
        this.reason = reason;
    }

    public static void encode(S2CDeploymentResult msg, FriendlyByteBuf buf) {
        // A null gameId or reason is replaced with an empty string before it is written, so each
        // field is always written as a string.
        buf.m_130070_(msg.gameId != null ? msg.gameId : "");
        buf.writeBoolean(msg.accepted);
        buf.m_130070_(msg.reason != null ? msg.reason : "");
    }

    public static S2CDeploymentResult decode(FriendlyByteBuf buf) {
        // Java evaluates the arguments left to right, which matches the write order of gameId,
        // accepted and reason.
        return new S2CDeploymentResult(buf.m_130277_(), buf.readBoolean(), buf.m_130277_());
    }

    public static void handle(S2CDeploymentResult msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The nested lambda means ClientPacketHandlers is only reached when running on the
            // client dist.
            DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> () -> {
                ClientPacketHandlers.handleDeploymentResult(msg);
            });
        });
        // The packet is marked handled at once, and the real work runs later from the main-thread
        // queue.
        ctx.get().setPacketHandled(true);
    }
}
