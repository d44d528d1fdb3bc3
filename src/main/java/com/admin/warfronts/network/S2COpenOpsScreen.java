/*
 * Carries a list of game ids from server to client and opens the Ops screen with them on the
 * client. Null entries are sent as empty strings, and `decode` drops blank ids.
 */
package com.admin.warfronts.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Asks the client to open the Ops UI.
 * Carries a lightweight list of game IDs.
 */
public final class S2COpenOpsScreen {

    /**
     * Always an immutable list: empty by default, or a copy of the given list.
     */
    public final List<String> gameIds;

    public S2COpenOpsScreen() {
        this.gameIds = List.of();
    }

    /**
     * A null argument yields an empty list; `List.copyOf` makes an unmodifiable copy and throws
     * `NullPointerException` on null elements.
     */
    public S2COpenOpsScreen(List<String> gameIds) {
        this.gameIds = (gameIds == null) ? List.of() : List.copyOf(gameIds);
    }

    public static void encode(S2COpenOpsScreen msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.gameIds.size());
        for (String id : msg.gameIds) {
            buf.m_130070_(id == null ? "" : id);
        }
    }

    public static S2COpenOpsScreen decode(FriendlyByteBuf buf) {
        // The count is clamped to 0..10,000 before the list is allocated, e.g. a count of 50,000
        // reads only 10,000 ids. Blank ids are dropped, so the result can hold fewer ids than the
        // count.
        int n = Math.max(0, Math.min(10_000, buf.m_130242_()));
        List<String> ids = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String id = buf.m_130136_(200);
            if (!id.isBlank()) ids.add(id);
        }
        return new S2COpenOpsScreen(ids);
    }

    public static void handle(S2COpenOpsScreen msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> () ->
                        com.admin.warfronts.client.ClientPacketHandlers.handleOpenOpsScreen(msg)
                )
        );
        ctx.get().setPacketHandled(true);
    }
}
