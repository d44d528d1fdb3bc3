/*
 * Builds a lobby snapshot for the server to send to a client: the game id of the player's current
 * match plus a summary of each active match with its teams. Mode and phase travel as their enum
 * names, so the client gets plain strings. `encode` writes null strings as empty strings, and
 * `decode` reads the same fields back in the same order. `handle` runs the client lobby hook on
 * the main thread.
 */
package com.admin.warfronts.network;

import com.admin.warfronts.runtime.GameManager;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.TeamState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent by the server to open the Warfronts Lobby UI.
 * Contains: current player assignment (if any) and a snapshot of active matches.
 */
public final class S2COpenLobbyScreen {

    /**
     * One summary per active match; `mode` and `phase` hold the enum `name()`, or "" when the
     * match had none.
     */
    public static final class MatchInfo {
        public String gameId;
        public String mode;
        public String phase;
        public int timeLimitMinutes;
        public int ticksElapsed;
        public List<S2COpenRespawnUI.TeamInfo> teams = new ArrayList<>();
    }

    /**
     * Set to "" when the player is in no match; if `from` gets a null player it stays null and
     * `encode` sends "".
     */
    public String currentGameId;
    public List<MatchInfo> matches = new ArrayList<>();

    public static S2COpenLobbyScreen from(ServerPlayer player) {
        S2COpenLobbyScreen pkt = new S2COpenLobbyScreen();
        if (player != null) {
            // The match is looked up through `GameManager` from the player's id.
            MatchInstance m = GameManager.get().getPlayersMatch(player.m_20148_());
            pkt.currentGameId = (m != null) ? m.config.id : "";
        }
        // Matches that are null or have no config are skipped, so the list can be shorter than
        // `activeMatches()`.
        for (MatchInstance match : GameManager.get().activeMatches()) {
            if (match == null || match.config == null) continue;
            MatchInfo mi = new MatchInfo();
            mi.gameId = match.config.id;
            mi.mode = match.config.mode != null ? match.config.mode.name() : "";
            mi.phase = match.phase != null ? match.phase.name() : "";
            mi.timeLimitMinutes = match.config.timeLimitMinutes;
            mi.ticksElapsed = match.getTicksElapsed();

            for (TeamState t : match.teams()) {
                S2COpenRespawnUI.TeamInfo ti = new S2COpenRespawnUI.TeamInfo();
                ti.teamId = t.teamId;
                ti.displayName = t.displayName;
                ti.tickets = t.tickets;
                ti.score = t.score;
                ti.rgb = t.rgb;
                mi.teams.add(ti);
            }
            pkt.matches.add(mi);
        }
        return pkt;
    }

    /**
     * Each match is written as its strings, the two ints, then a team count and the teams;
     * `decode` must read in this same nesting and order.
     */
    public static void encode(S2COpenLobbyScreen msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.currentGameId != null ? msg.currentGameId : "");
        buf.m_130130_(msg.matches.size());
        for (MatchInfo m : msg.matches) {
            buf.m_130070_(m.gameId != null ? m.gameId : "");
            buf.m_130070_(m.mode != null ? m.mode : "");
            buf.m_130070_(m.phase != null ? m.phase : "");
            buf.m_130130_(m.timeLimitMinutes);
            buf.m_130130_(m.ticksElapsed);
            buf.m_130130_(m.teams.size());
            for (S2COpenRespawnUI.TeamInfo t : m.teams) {
                buf.m_130070_(t.teamId != null ? t.teamId : "");
                buf.m_130070_(t.displayName != null ? t.displayName : "");
                buf.m_130130_(t.tickets);
                buf.m_130130_(t.score);
                buf.writeInt(t.rgb);
            }
        }
    }

    public static S2COpenLobbyScreen decode(FriendlyByteBuf buf) {
        S2COpenLobbyScreen msg = new S2COpenLobbyScreen();
        msg.currentGameId = buf.m_130277_();
        int matchCount = buf.m_130242_();
        for (int i = 0; i < matchCount; i++) {
            MatchInfo m = new MatchInfo();
            m.gameId = buf.m_130277_();
            m.mode = buf.m_130277_();
            m.phase = buf.m_130277_();
            m.timeLimitMinutes = buf.m_130242_();
            m.ticksElapsed = buf.m_130242_();
            int teamCount = buf.m_130242_();
            for (int j = 0; j < teamCount; j++) {
                S2COpenRespawnUI.TeamInfo t = new S2COpenRespawnUI.TeamInfo();
                t.teamId = buf.m_130277_();
                t.displayName = buf.m_130277_();
                t.tickets = buf.m_130242_();
                t.score = buf.m_130242_();
                t.rgb = buf.readInt();
                m.teams.add(t);
            }
            msg.matches.add(m);
        }
        return msg;
    }

    /**
     * Queues the client handler on the main thread, runs it only on the client dist, and marks the
     * packet handled at once.
     */
    public static void handle(S2COpenLobbyScreen msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> () ->
                        com.admin.warfronts.client.ClientPacketHandlers.handleOpenLobbyScreen(msg)
                )
        );
        ctx.get().setPacketHandled(true);
    }
}
