/*
 * Routes server messages onto the client GUI. Each handler gets the client instance and drops the
 * message while mc.f_91074_ is null. Otherwise it either opens a new screen built from the message
 * or forwards the message to the RespawnScreen currently showing. Deploy and respawn messages both
 * open RespawnScreen. Match-state updates are written to ClientMatchState before the open screen
 * sees them.
 */
package com.admin.warfronts.client;

import com.admin.warfronts.client.ui.LobbyScreen;
import com.admin.warfronts.client.ui.OpsScreen;
import com.admin.warfronts.client.ui.RespawnScreen;
import com.admin.warfronts.network.S2CDeploymentResult;
import com.admin.warfronts.network.S2CMatchStateUpdate;
import com.admin.warfronts.network.S2COpenDeployScreen;
import com.admin.warfronts.network.S2COpenLobbyScreen;
import com.admin.warfronts.network.S2COpenOpsScreen;
import com.admin.warfronts.network.S2COpenRespawnUI;

import net.minecraft.client.Minecraft;

/**
 * Client-only packet handling.
 */
public final class ClientPacketHandlers {
    private ClientPacketHandlers() {}

    public static void handleOpenDeployScreen(S2COpenDeployScreen msg) {
        Minecraft mc = Minecraft.m_91087_();
        // The same null guard opens every handler, so a message that arrives at such a moment is
        // simply lost, not queued.
        if (mc.f_91074_ == null) return;
        mc.m_91152_(new RespawnScreen(msg));
    }

    public static void handleDeploymentResult(S2CDeploymentResult msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // A result only reaches an open RespawnScreen; if any other screen is showing, or none,
        // the result is discarded.
        if (mc.f_91080_ instanceof RespawnScreen rs) {
            rs.onDeploymentResult(msg);
        }
    }

    public static void handleOpenRespawnUI(S2COpenRespawnUI msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        mc.m_91152_(new RespawnScreen(msg));
    }

    public static void handleOpenLobbyScreen(S2COpenLobbyScreen msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        mc.m_91152_(new LobbyScreen(msg));
    }

    public static void handleOpenOpsScreen(S2COpenOpsScreen msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        mc.m_91152_(new OpsScreen(msg.gameIds));
    }

    public static void handleMatchStateUpdate(S2CMatchStateUpdate msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // Shared state is applied even when no RespawnScreen is open, so a screen opened later can
        // read it; an open screen also gets the same message directly.
        ClientMatchState.apply(msg);

        if (mc.f_91080_ instanceof RespawnScreen rs) {
            rs.applyUpdate(msg);
        }
    }
}
