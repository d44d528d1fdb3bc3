/*
 * Advances Conquest capture points on each call to tick. For every configured point it collects
 * the alive, online team players standing inside it. Then it does nothing, lets a lone team
 * capture, or settles a contest by the CommonConfig rules. Progress and the capturing team live
 * only in the private per-point map, while ownership is written into the shared
 * PointConfig.ownerTeamId. getPointInfos and countOwnedPointsByTeam read both states for the
 * respawn UI and for scoring.
 */
package com.admin.warfronts.systems;

import com.admin.warfronts.config.CommonConfig;
import com.admin.warfronts.config.PointConfig;
import com.admin.warfronts.network.S2COpenRespawnUI;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.PlayerMatchState;
import com.admin.warfronts.runtime.TeamState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Conquest capture points: who is standing on each point, capture progress and ownership.
 * Ticked once per second while a Conquest match is running.
 */
public final class CaptureSystem {

    private static final String DEFAULT_DIMENSION = "minecraft:overworld";

    // Floating point slack so e.g. 10 x 0.1 counts as a full capture.
    private static final double EPSILON = 1.0e-9;

    private final MatchInstance match;

    /** Runtime state per point, keyed by pointId. */
    private final Map<String, PointState> states = new HashMap<>();

    /**
     * One entry is created for each point the first time it is ticked, and entries are never
     * removed. Capture progress therefore lasts for the lifetime of this system.
     */
    private static final class PointState {
        /** Nullable (no one capturing). */
        String capturingTeamId;
        /** 0..1 */
        double progress;

        void reset() {
            capturingTeamId = null;
            progress = 0.0;
        }
    }

    public CaptureSystem(MatchInstance match) {
        this.match = match;
    }

    public void tick(MinecraftServer server) {
        if (server == null) return;
        if (match == null || match.config == null || match.config.points == null) return;

        for (PointConfig point : match.config.points) {
            if (point == null || point.pointId == null) continue;
            tickPoint(server, point, state(point.pointId));
        }
    }

    private void tickPoint(MinecraftServer server, PointConfig point, PointState st) {
        // Team id -> players of that team (alive, online) inside the point
        Map<String, List<PlayerMatchState>> inside = new LinkedHashMap<>();

        String pointDim = dimensionOf(point);
        for (PlayerMatchState ps : match.playerStates()) {
            // Dead players and players without a team cannot capture or contest a point.
            if (ps == null || ps.dead) continue;
            if (ps.teamId == null || ps.teamId.isBlank()) continue;

            ServerPlayer p = server.m_6846_().m_11259_(ps.playerId);
            if (p == null) continue;

            String playerDim = p.m_9236_().m_46472_().m_135782_().toString();
            // The player's level id is compared with the point's dimension ignoring case. A point
            // with no dimension counts as the overworld.
            if (!pointDim.equalsIgnoreCase(playerDim)) continue;
            if (!isInsidePoint(point, p.m_20185_(), p.m_20186_(), p.m_20189_())) continue;

            // teamKey maps ids that differ only in case to the match's spelling, so "red" and
            // "Red" fill one bucket rather than contesting each other.
            inside.computeIfAbsent(teamKey(ps.teamId), k -> new ArrayList<>()).add(ps);
        }

        // Nobody inside: nothing changes.
        if (inside.isEmpty()) return;

        if (inside.size() == 1) {
            Map.Entry<String, List<PlayerMatchState>> only = inside.entrySet().iterator().next();
            captureAlone(point, st, only.getKey(), only.getValue());
            return;
        }

        // Contested
        CommonConfig cfg = CommonConfig.get();
        // The decay option is checked first, so it wins over contestedPausesProgress. With
        // progress 0.3 and a decay of 0.1, the result is 0.2. A negative decay is treated as 0.
        // Once progress reaches EPSILON or less, the capturing team is cleared as well.
        if (cfg.decayToNeutralWhenContested) {
            st.progress = Math.max(0.0, st.progress - Math.max(0.0, cfg.decayPerSecondWhenContested));
            if (st.progress <= EPSILON) st.reset();
            return;
        }
        if (cfg.contestedPausesProgress) {
            return;
        }

        // Majority captures as if alone; a tie for the most players stays.
        String leader = null;
        int best = -1;
        boolean tie = false;
        for (Map.Entry<String, List<PlayerMatchState>> e : inside.entrySet()) {
            int n = e.getValue().size();
            if (n > best) {
                best = n;
                leader = e.getKey();
                tie = false;
            } else if (n == best) {
                tie = true;
            }
        }
        if (tie || leader == null) return;
        captureAlone(point, st, leader, inside.get(leader));
    }

    /** One team (alone or by majority) holds the point this second. */
    private void captureAlone(PointConfig point, PointState st, String teamId, List<PlayerMatchState> teamPlayersInside) {
        // Only the owner holding the point alone or by majority triggers this. It wipes any enemy
        // progress, so an attacker must start over.
        if (point.ownerTeamId != null && point.ownerTeamId.equalsIgnoreCase(teamId)) {
            // The owner is defending: progress and capturing team reset.
            st.reset();
            return;
        }

        // A different team taking over restarts progress at 0 rather than continuing the previous
        // team's progress.
        if (st.capturingTeamId == null || !st.capturingTeamId.equalsIgnoreCase(teamId)) {
            st.capturingTeamId = teamId;
            st.progress = 0.0;
        }

        // A captureTimeSeconds of 0 or less is treated as 1. With 10 seconds, each tick adds 0.1,
        // and after ten ticks the sum reaches 1.0 within EPSILON. The time is in seconds only if
        // tick runs once per second.
        int seconds = Math.max(1, point.captureTimeSeconds);
        st.progress = Math.min(1.0, st.progress + 1.0 / seconds);

        if (st.progress >= 1.0 - EPSILON) {
            point.ownerTeamId = teamId;
            st.reset();

            // Only the capturing team's players inside at that tick earn the reward. When a
            // majority captures, only the leading team's players count.
            int reward = CommonConfig.get().captureScore;
            for (PlayerMatchState ps : teamPlayersInside) {
                ps.captures++;
                ps.score += reward;
            }
        }
    }

    /** Same test as the client HUD (ClientHudOverlay.isInsidePoint). */
    private static boolean isInsidePoint(PointConfig p, double px, double py, double pz) {
        // Bounds are inclusive and need min ≤ max on every axis, which normalizeBounds ensures. A
        // reversed axis leaves nobody inside.
        if (p.useBounds) {
            return px >= p.minX && px <= p.maxX &&
                    py >= p.minY && py <= p.maxY &&
                    pz >= p.minZ && pz <= p.maxZ;
        }
        // The radius forms an axis-aligned cube rather than a sphere. A radius of 8 around x=0
        // covers x from -8 to 8.
        double r = p.radius;
        return px >= p.x - r && px <= p.x + r &&
                py >= p.y - r && py <= p.y + r &&
                pz >= p.z - r && pz <= p.z + r;
    }

    public List<S2COpenRespawnUI.PointInfo> getPointInfos() {
        List<S2COpenRespawnUI.PointInfo> out = new ArrayList<>();
        if (match == null || match.config == null || match.config.points == null) return out;

        for (PointConfig p : match.config.points) {
            if (p == null || p.pointId == null) continue;
            // A point that has never been ticked has no state yet and is reported with no
            // capturing team and progress 0.
            PointState st = states.get(p.pointId);

            S2COpenRespawnUI.PointInfo info = new S2COpenRespawnUI.PointInfo();
            info.pointId = p.pointId;
            info.name = (p.name != null && !p.name.isBlank()) ? p.name : p.pointId;
            info.dimension = dimensionOf(p);
            info.x = p.x;
            info.y = p.y;
            info.z = p.z;
            info.radius = p.radius;
            info.useBounds = p.useBounds;
            info.minX = p.minX;
            info.minY = p.minY;
            info.minZ = p.minZ;
            info.maxX = p.maxX;
            info.maxY = p.maxY;
            info.maxZ = p.maxZ;
            info.ownerTeamId = p.ownerTeamId;
            info.capturingTeamId = st != null ? st.capturingTeamId : null;
            info.captureProgress = st != null ? st.progress : 0.0;
            out.add(info);
        }
        return out;
    }

    /** Owner team id -> number of points it owns (neutral points are not counted). */
    public Map<String, Integer> countOwnedPointsByTeam() {
        Map<String, Integer> counts = new HashMap<>();
        if (match == null || match.config == null || match.config.points == null) return counts;

        for (PointConfig p : match.config.points) {
            if (p == null || p.ownerTeamId == null || p.ownerTeamId.isBlank()) continue;
            // Owners are resolved through match.getTeam, so the counts are keyed by the match's
            // spelling of the team id. An owner id that matches no team is skipped.
            TeamState t = match.getTeam(p.ownerTeamId);
            if (t == null || t.teamId == null) continue;
            counts.merge(t.teamId, 1, Integer::sum);
        }
        return counts;
    }

    private PointState state(String pointId) {
        return states.computeIfAbsent(pointId, k -> new PointState());
    }

    /** The match's own spelling of a team id (team ids compare case-insensitively). */
    private String teamKey(String teamId) {
        TeamState t = match.getTeam(teamId);
        return (t != null && t.teamId != null) ? t.teamId : teamId;
    }

    private static String dimensionOf(PointConfig p) {
        return (p.dimension == null || p.dimension.isBlank()) ? DEFAULT_DIMENSION : p.dimension;
    }
}
