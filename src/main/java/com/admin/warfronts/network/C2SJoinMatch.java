/*
 * Client-to-server request to join a match, carrying a game id and a team id written and read as
 * two strings in that order. The handler runs on the server's work queue and rejects a blank game
 * id with a red chat message. It passes the team uppercased to GameManager.join and shows the
 * player any IOException message.
 */
package com.admin.warfronts.network;

import com.admin.warfronts.runtime.GameManager;

import java.io.IOException;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class C2SJoinMatch {
    public String gameId;
    public String teamId;

    public C2SJoinMatch() {}
    public C2SJoinMatch(String gameId, String teamId) {
        this.gameId = gameId;
        this.teamId = teamId;
    }

    public static void encode(C2SJoinMatch msg, FriendlyByteBuf buf) {
        // Null fields are sent as empty strings, so decode never yields null.
        buf.m_130070_(msg.gameId != null ? msg.gameId : "");
        buf.m_130070_(msg.teamId != null ? msg.teamId : "");
    }

    public static C2SJoinMatch decode(FriendlyByteBuf buf) {
        C2SJoinMatch msg = new C2SJoinMatch();
        msg.gameId = buf.m_130277_();
        msg.teamId = buf.m_130277_();
        return msg;
    }

    public static void handle(C2SJoinMatch msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            String id = msg.gameId != null ? msg.gameId : "";
            String team = msg.teamId != null ? msg.teamId : "";
            // A blank team is still passed through as an empty string; only the game id is
            // required.
            if (id.isBlank()) {
                player.m_213846_(Component.m_237113_("Invalid join request").m_130940_(ChatFormatting.RED));
                return;
            }
            try {
                GameManager.get().join(player, id, team.toUpperCase());
            } catch (IOException e) {
                player.m_213846_(Component.m_237113_(e.getMessage()).m_130940_(ChatFormatting.RED));
            }
        });
        // The packet is marked handled right after the work is queued, before that work runs.
        ctx.get().setPacketHandled(true);
    }
}
