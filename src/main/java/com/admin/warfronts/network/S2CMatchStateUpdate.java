/*
 * Snapshots one match for one player and carries it to the client. It holds the game id, phase,
 * mode and elapsed ticks, the player's team and respawn countdown, each team's tickets and score,
 * and each capture point's area and capture status. While the player is dead, it also holds which
 * of that player's deploy spawns are unsafe. from builds the snapshot on the server from the
 * MatchInstance and its capture and spawn systems. encode and decode must walk the fields in
 * exactly the same order, with a size prefix before each of the three collections and a boolean
 * flag before each optional part. handle then passes the result to ClientPacketHandlers on the
 * client main thread.
 */
package com.admin.warfronts.network;

import com.admin.warfronts.client.ClientPacketHandlers;
import com.admin.warfronts.config.GameConfig;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.MatchPhase;
import com.admin.warfronts.runtime.PlayerMatchState;
import com.admin.warfronts.runtime.TeamState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * State update sent to a player in a match.
 * Carries ticket counts, point ownership/progress, and the player's own respawn countdown.
 */
public final class S2CMatchStateUpdate {

    public String gameId;
    public MatchPhase phase;
    public GameConfig.Mode mode;
    public int ticksElapsed;
    public String playerTeamId;
    public int respawnTicksRemaining;

    /**
     * The team and point entries reuse the TeamInfo and PointInfo types from S2COpenRespawnUI.
     */
    public List<S2COpenRespawnUI.TeamInfo> teams = new ArrayList<>();
    public List<S2COpenRespawnUI.PointInfo> points = new ArrayList<>();
    /** spawnId -> isUnsafe for the current player's deploy spawns. */
    public Map<String, Boolean> spawnUnsafe = new HashMap<>();

    public static S2CMatchStateUpdate from(MatchInstance match, ServerPlayer player) {
        S2CMatchStateUpdate pkt = new S2CMatchStateUpdate();
        pkt.gameId = match.config.id;
        pkt.phase = match.phase;
        pkt.mode = match.config.mode;
        pkt.ticksElapsed = match.getTicksElapsed();

        // The player's state is looked up by the value m_20148_ returns. When it is null, the
        // countdown is sent as 0 and the team id as an empty string.
        PlayerMatchState ps = match.getPlayerState(player.m_20148_());
        pkt.respawnTicksRemaining = ps != null ? ps.respawnTicksRemaining : 0;
        pkt.playerTeamId = ps != null ? ps.teamId : "";

        // One TeamInfo is built per team, in the order match.teams() returns them, and the client
        // receives them in that same order.
        for (TeamState t : match.teams()) {
            S2COpenRespawnUI.TeamInfo ti = new S2COpenRespawnUI.TeamInfo();
            ti.teamId = t.teamId;
            ti.displayName = t.displayName;
            ti.tickets = t.tickets;
            ti.score = t.score;
            ti.rgb = t.rgb;
            pkt.teams.add(ti);
        }
        // The PointInfo objects come straight from captureSystem.getPointInfos() and are encoded
        // as they are.
        pkt.points.addAll(match.captureSystem.getPointInfos());

        // Spawn unsafe states are only sent while the player is dead.
        if (ps != null && ps.dead) {
            for (S2COpenDeployScreen.SpawnInfo s : match.spawnSystem.getDeploySpawnInfosForPlayer(player)) {
                // A spawn maps to true only when its state is UNSAFE and to false for any other
                // state, and if a spawn id repeats, the last state wins.
                pkt.spawnUnsafe.put(s.spawnId, s.state == S2COpenDeployScreen.SpawnState.UNSAFE);
            }
        }
        return pkt;
    }

    public static void encode(S2CMatchStateUpdate msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.gameId);
        // A null phase is sent as ENDED, so the client reads ENDED whenever the server had no
        // phase.
        buf.m_130068_(msg.phase != null ? msg.phase : MatchPhase.ENDED);
        buf.m_130068_(msg.mode);
        buf.m_130130_(msg.ticksElapsed);
        buf.m_130070_(msg.playerTeamId != null ? msg.playerTeamId : "");
        buf.m_130130_(msg.respawnTicksRemaining);

        // Each collection is prefixed by its size so that decode knows how many entries follow.
        // For example, two teams write 2 and then two blocks of id, name, tickets, score and rgb.
        buf.m_130130_(msg.teams.size());
        for (S2COpenRespawnUI.TeamInfo t : msg.teams) {
            buf.m_130070_(t.teamId);
            buf.m_130070_(t.displayName);
            buf.m_130130_(t.tickets);
            buf.m_130130_(t.score);
            // The colour goes out as a fixed-size int through writeInt, and decode reads it back
            // with readInt.
            buf.writeInt(t.rgb);
        }

        buf.m_130130_(msg.points.size());
        for (S2COpenRespawnUI.PointInfo p : msg.points) {
            buf.m_130070_(p.pointId);
            buf.m_130070_(p.name);
            // A point with no dimension is sent as minecraft:overworld, so after decode the
            // dimension is never null.
            buf.m_130070_(p.dimension != null ? p.dimension : "minecraft:overworld");
            buf.writeDouble(p.x);
            buf.writeDouble(p.y);
            buf.writeDouble(p.z);
            buf.writeDouble(p.radius);
            // The six bound coordinates follow only when this flag is true. For a radius-only
            // point, the next thing decode reads after the flag is the owner flag.
            buf.writeBoolean(p.useBounds);
            if (p.useBounds) {
                buf.writeDouble(p.minX);
                buf.writeDouble(p.minY);
                buf.writeDouble(p.minZ);
                buf.writeDouble(p.maxX);
                buf.writeDouble(p.maxY);
                buf.writeDouble(p.maxZ);
            }
            // A presence flag comes before each optional id. A null owner writes only false and is
            // decoded back as null, which keeps "no owner" distinct from an empty id.
            buf.writeBoolean(p.ownerTeamId != null);
            if (p.ownerTeamId != null) buf.m_130070_(p.ownerTeamId);
            buf.writeBoolean(p.capturingTeamId != null);
            if (p.capturingTeamId != null) buf.m_130070_(p.capturingTeamId);
            // captureProgress is written for every point, even when there is no capturing team.
            buf.writeDouble(p.captureProgress);
        }

        buf.m_130130_(msg.spawnUnsafe.size());
        // HashMap iteration order is arbitrary, but decode puts the entries into a fresh map, so
        // the order does not matter.
        for (var entry : msg.spawnUnsafe.entrySet()) {
            buf.m_130070_(entry.getKey());
            // A null value in the map is sent as false.
            buf.writeBoolean(Boolean.TRUE.equals(entry.getValue()));
        }
    }

    /**
     * Reads fields in exactly the order encode writes them. If either side changes without the
     * other, every later field is read from the wrong bytes.
     */
    public static S2CMatchStateUpdate decode(FriendlyByteBuf buf) {
        S2CMatchStateUpdate msg = new S2CMatchStateUpdate();
        msg.gameId = buf.m_130277_();
        msg.phase = buf.m_130066_(MatchPhase.class);
        msg.mode = buf.m_130066_(GameConfig.Mode.class);
        msg.ticksElapsed = buf.m_130242_();
        msg.playerTeamId = buf.m_130277_();
        msg.respawnTicksRemaining = buf.m_130242_();

        int teamCount = buf.m_130242_();
        for (int i = 0; i < teamCount; i++) {
            S2COpenRespawnUI.TeamInfo t = new S2COpenRespawnUI.TeamInfo();
            t.teamId = buf.m_130277_();
            t.displayName = buf.m_130277_();
            t.tickets = buf.m_130242_();
            t.score = buf.m_130242_();
            t.rgb = buf.readInt();
            msg.teams.add(t);
        }

        int pointCount = buf.m_130242_();
        for (int i = 0; i < pointCount; i++) {
            S2COpenRespawnUI.PointInfo p = new S2COpenRespawnUI.PointInfo();
            p.pointId = buf.m_130277_();
            p.name = buf.m_130277_();
            p.dimension = buf.m_130277_();
            p.x = buf.readDouble();
            p.y = buf.readDouble();
            p.z = buf.readDouble();
            p.radius = buf.readDouble();
            p.useBounds = buf.readBoolean();
            // Mirrors the useBounds branch in encode, so when the flag is false the min and max
            // fields keep their default of 0.0.
            if (p.useBounds) {
                p.minX = buf.readDouble();
                p.minY = buf.readDouble();
                p.minZ = buf.readDouble();
                p.maxX = buf.readDouble();
                p.maxY = buf.readDouble();
                p.maxZ = buf.readDouble();
            }
            boolean hasOwner = buf.readBoolean();
            p.ownerTeamId = hasOwner ? buf.m_130277_() : null;
            boolean hasCapturing = buf.readBoolean();
            p.capturingTeamId = hasCapturing ? buf.m_130277_() : null;
            p.captureProgress = buf.readDouble();
            msg.points.add(p);
        }

        int unsafeCount = buf.m_130242_();
        for (int i = 0; i < unsafeCount; i++) {
            String id = buf.m_130277_();
            boolean unsafe = buf.readBoolean();
            // A repeated spawn id overwrites the earlier entry.
            msg.spawnUnsafe.put(id, unsafe);
        }
        return msg;
    }

    public static void handle(S2CMatchStateUpdate msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The same client-only dispatch as in the other S2C messages, so ClientPacketHandlers
            // is only reached on the client dist.
            DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> () -> {
                ClientPacketHandlers.handleMatchStateUpdate(msg);
            });
        });
        // The packet is marked handled right away, and the client update runs later from the
        // main-thread queue.
        ctx.get().setPacketHandled(true);
    }
}
