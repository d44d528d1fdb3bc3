/*
 * Carries a player's deployment choice from client to server and answers with a deployment result.
 * The choice is a game id, a class, a spawn point and five loadout slot indices. Fields are
 * written and read in the same fixed order; strings default to empty and a null class defaults to
 * ASSAULT. The handler checks the sender before queuing, then looks up the player's current match
 * on the work queue. It rejects bad requests in a fixed order and calls tryDeploy, whose null
 * return means success.
 */
package com.admin.warfronts.network;

import com.admin.warfronts.config.ClassType;
import com.admin.warfronts.runtime.GameManager;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.MatchPhase;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class C2SSelectDeployment {
    public String gameId;
    public ClassType classType;
    public String spawnId;
    /**
     * The slot indices are not range-checked here; they go straight to tryDeploy.
     */
    public int mainIdx;
    public int sideIdx;
    public int gadgetIdx;
    public int bonusIdx;
    public int foodIdx;

    public C2SSelectDeployment() {}

    public C2SSelectDeployment(String gameId, ClassType classType, String spawnId, int mainIdx, int sideIdx, int gadgetIdx, int bonusIdx, int foodIdx) {
        this.gameId = gameId;
        this.classType = classType;
        this.spawnId = spawnId;
        this.mainIdx = mainIdx;
        this.sideIdx = sideIdx;
        this.gadgetIdx = gadgetIdx;
        this.bonusIdx = bonusIdx;
        this.foodIdx = foodIdx;
    }

    public static void encode(C2SSelectDeployment msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.gameId != null ? msg.gameId : "");
        // A missing class is sent as ASSAULT, so decode never yields a null class.
        buf.m_130068_(msg.classType != null ? msg.classType : ClassType.ASSAULT);
        buf.m_130070_(msg.spawnId != null ? msg.spawnId : "");
        // The five indices must be read back in exactly this order by decode.
        buf.m_130130_(msg.mainIdx);
        buf.m_130130_(msg.sideIdx);
        buf.m_130130_(msg.gadgetIdx);
        buf.m_130130_(msg.bonusIdx);
        buf.m_130130_(msg.foodIdx);
    }

    public static C2SSelectDeployment decode(FriendlyByteBuf buf) {
        C2SSelectDeployment msg = new C2SSelectDeployment();
        msg.gameId = buf.m_130277_();
        msg.classType = buf.m_130066_(ClassType.class);
        msg.spawnId = buf.m_130277_();
        msg.mainIdx = buf.m_130242_();
        msg.sideIdx = buf.m_130242_();
        msg.gadgetIdx = buf.m_130242_();
        msg.bonusIdx = buf.m_130242_();
        msg.foodIdx = buf.m_130242_();
        return msg;
    }

    public static void handle(C2SSelectDeployment msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // Without a sender there is nobody to reply to, so the packet is only marked handled.
        if (player == null) {
            ctx.get().setPacketHandled(true);
            return;
        }

        ctx.get().enqueueWork(() -> {
            MatchInstance match = GameManager.get().getPlayersMatch(player.m_20148_());
            // The reply id prefers the match's own config id. msg.gameId is used only as a
            // fallback and is never compared with the match.
            String responseGameId = match != null && match.config != null && match.config.id != null ? match.config.id : (msg != null && msg.gameId != null ? msg.gameId : "");

            // Checks run in this order, and the first failure is sent as the reply: missing
            // message, no match, ended match, blank spawn, then any error string from tryDeploy.
            if (msg == null) {
                NetworkHandler.sendDeploymentResult(player, responseGameId, false, "Invalid deploy request");
                return;
            }

            if (match == null || match.config == null || match.config.id == null) {
                NetworkHandler.sendDeploymentResult(player, responseGameId, false, "Not in match");
                return;
            }
            if (match.phase == MatchPhase.ENDED) {
                NetworkHandler.sendDeploymentResult(player, responseGameId, false, "Match ended");
                return;
            }
            if (msg.spawnId == null || msg.spawnId.isBlank()) {
                NetworkHandler.sendDeploymentResult(player, responseGameId, false, "No spawn selected");
                return;
            }
            String error = match.tryDeploy(player, msg.classType, msg.spawnId, msg.mainIdx, msg.sideIdx, msg.gadgetIdx, msg.bonusIdx, msg.foodIdx);
            if (error != null) {
                NetworkHandler.sendDeploymentResult(player, responseGameId, false, error);
                return;
            }

            // Success is signalled by true with an empty message.
            NetworkHandler.sendDeploymentResult(player, responseGameId, true, "");
        });

        ctx.get().setPacketHandled(true);
    }
}
