/*
 * Draws the match HUD after the vanilla hotbar overlay, and only while ClientMatchState has had an
 * update in the last five seconds. In the top-left it shows a title with mode and game id, a line
 * of team tickets and a line of point owners. Near the bottom centre, a capture bar shows the
 * first synced point whose area contains the player in a matching dimension. The bar fills by
 * capture progress in the capturing team's colour. All data come from the last synced state, and
 * nothing here changes it.
 */
package com.admin.warfronts.client;

import com.admin.warfronts.WarfrontsMod;
import com.admin.warfronts.network.S2COpenRespawnUI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = WarfrontsMod.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientHudOverlay {

    private ClientHudOverlay() {
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Reacting only to the hotbar overlay's Post event draws the HUD once per frame, not once
        // per overlay.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // Once no update has arrived for five seconds, the whole HUD, capture bar included, is
        // skipped.
        if (!ClientMatchState.isFresh()) return;

        GuiGraphics g = event.getGuiGraphics();

        int x = 8;
        int y = 8;

        String title = "Warfronts";
        String mode = ClientMatchState.mode();
        String gameId = ClientMatchState.gameId();

        if (mode != null && !mode.isBlank()) title += " - " + mode;
        if (gameId != null && !gameId.isBlank()) title += " (" + gameId + ")";

        g.m_280488_(mc.f_91062_, title, x, y, 0xFFFFFF);
        // Each drawn line moves y down by 10. The points line sits at y = 28 when a tickets line
        // was drawn, and at 18 otherwise.
        y += 10;

        // Tickets/Score line
        StringBuilder tickets = new StringBuilder();
        for (S2COpenRespawnUI.TeamInfo t : ClientMatchState.teams()) {
            if (t == null) continue;
            if (tickets.length() > 0) tickets.append("   ");
            // Teams render as "name: tickets", separated by three spaces, for example "Red: 120
            // Blue: 95". The teamId is used when displayName is null.
            tickets.append(t.displayName != null ? t.displayName : t.teamId)
                    .append(": ")
                    .append(t.tickets);
        }
        if (tickets.length() > 0) {
            g.m_280488_(mc.f_91062_, tickets.toString(), x, y, 0xCCCCCC);
            y += 10;
        }

        // Domination points line (tiny)
        StringBuilder pts = new StringBuilder();
        for (S2COpenRespawnUI.PointInfo p : ClientMatchState.points()) {
            if (p == null) continue;
            if (pts.length() > 0) pts.append("   ");
            // A point with no owner shows "-", for example "A:-   B:red".
            String owner = (p.ownerTeamId != null) ? p.ownerTeamId : "-";
            pts.append(p.name != null ? p.name : p.pointId).append(":").append(owner);
        }
        if (pts.length() > 0) {
            g.m_280488_(mc.f_91062_, pts.toString(), x, y, 0xAAAAAA);
        }

        // === BF-style capture UI (bottom center) ===
        renderCaptureStatusBar(mc, g);
    }

    private static void renderCaptureStatusBar(Minecraft mc, GuiGraphics g) {
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;
        // Avoid showing capture UI while outside an active match
        if (!ClientMatchState.isMatchActive()) return;

        // The player's dimension string comes from m_46472_().m_135782_() and is compared with
        // each point's dimension, ignoring case.
        S2COpenRespawnUI.PointInfo p = findActivePoint(player.m_20185_(), player.m_20186_(), player.m_20189_(), mc.f_91073_.m_46472_().m_135782_().toString());
        if (p == null) return;

        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        int barW = 140;
        int barH = 7;
        // For a width of 480, barX = (480 - 140) / 2 = 170, and the bar's top edge sits 58 units
        // above the bottom.
        int barX = (sw - barW) / 2;
        int barY = sh - 58; // über der Hotbar

        int bg = 0xAA000000;
        int frame = 0xFF333333;

        // The frame is drawn one unit larger on every side first, the background goes inside it,
        // and the progress fill is drawn on top.
        g.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, frame);
        g.m_280509_(barX, barY, barX + barW, barY + barH, bg);

        // Progress is clamped to [0, 1]. A value of 0.5 gives fillW = round(140 * 0.5) = 70,
        // values above 1 fill the whole bar, and negative values draw no fill.
        double prog = Math.max(0.0, Math.min(1.0, p.captureProgress));
        int fillW = (int) Math.round(barW * prog);

        int fillColor = 0xFFAAAAAA;
        if (p.capturingTeamId != null) {
            fillColor = teamColor(p.capturingTeamId);
        }

        g.m_280509_(barX, barY, barX + fillW, barY + barH, fillColor);

        String title = (p.name != null && !p.name.isBlank()) ? p.name : p.pointId;

        String status;
        // Capture text wins only while progress is above 0; otherwise the owner is shown, else
        // "Neutral". For example, capturing team red at 0.37 shows "Capturing: red 37%".
        if (p.capturingTeamId != null && prog > 0.0) {
            status = "Capturing: " + p.capturingTeamId + " " + (int) Math.round(prog * 100.0) + "%";
        } else if (p.ownerTeamId != null && !p.ownerTeamId.isBlank()) {
            status = "Owned: " + p.ownerTeamId;
        } else {
            status = "Neutral";
        }

        int textY = barY - 10;
        g.m_280488_(mc.f_91062_, title, barX, textY, 0xFFFFFF);

        // The status is right-aligned to the bar's end by subtracting its m_92895_ width from the
        // bar's right edge.
        int statusX = barX + barW - mc.f_91062_.m_92895_(status);
        g.m_280488_(mc.f_91062_, status, statusX, textY, 0xCCCCCC);
    }

    /**
     * Returns the first hit in list order, so where points overlap the earlier one is shown. The
     * dimension filter is skipped when either side is null.
     */
    private static S2COpenRespawnUI.PointInfo findActivePoint(double px, double py, double pz, String dimension) {
        for (S2COpenRespawnUI.PointInfo p : ClientMatchState.points()) {
            if (p == null) continue;
            if (p.dimension != null && dimension != null && !p.dimension.equalsIgnoreCase(dimension)) continue;
            if (isInsidePoint(p, px, py, pz)) return p;
        }
        return null;
    }

    /**
     * Both checks include their edges.
     */
    private static boolean isInsidePoint(S2COpenRespawnUI.PointInfo p, double px, double py, double pz) {
        if (p.useBounds) {
            return px >= p.minX && px <= p.maxX &&
                    py >= p.minY && py <= p.maxY &&
                    pz >= p.minZ && pz <= p.maxZ;
        }
        // Without bounds, the radius describes an axis-aligned cube of side 2r, not a sphere. For
        // example, r = 5 with x = 100 accepts 95 through 105, and the same holds on y and z.
        double r = p.radius;
        return px >= p.x - r && px <= p.x + r &&
                py >= p.y - r && py <= p.y + r &&
                pz >= p.z - r && pz <= p.z + r;
    }

    /**
     * Team ids match ignoring case, and full alpha is forced onto the team's rgb, so 0x3366FF
     * becomes 0xFF3366FF. An unknown team gets the same grey as a bar with no capturing team.
     */
    private static int teamColor(String teamId) {
        if (teamId == null) return 0xFFAAAAAA;
        for (S2COpenRespawnUI.TeamInfo t : ClientMatchState.teams()) {
            if (t == null) continue;
            if (t.teamId != null && t.teamId.equalsIgnoreCase(teamId)) {
                // RGB -> ARGB
                return 0xFF000000 | (t.rgb & 0x00FFFFFF);
            }
        }
        return 0xFFAAAAAA;
    }
}
