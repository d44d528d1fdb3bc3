/*
 * Mirrors a match's per-player kill, death, capture and point counters onto the server scoreboard
 * and orders the TAB list by ranking the match's online players. Objective and rank-team names
 * share a four-hex-digit suffix taken from the match id, so cleanup can find this match's entries
 * by prefix. updateScoreboard is the repeating entry point: it ensures the four objectives, sets
 * the display slots, writes the values, then ranks players and puts each one into a team named
 * after its rank. The per-player map of the last rank team is shared by ranking, clearPlayer and
 * clearMatch, and lets an unchanged rank skip reassignment.
 */
package com.admin.warfronts.systems;

import com.admin.warfronts.config.CommonConfig;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.PlayerMatchState;
import com.admin.warfronts.runtime.TeamState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public final class ScoreSystem {

    // ----------------------------
    // Scoreboard slots
    // ----------------------------
    private static final int PLAYER_LIST_SLOT = 0; // TAB list
    private static final int SIDEBAR_SLOT = 1;     // sidebar

    private final MatchInstance match;
    /**
     * Four lowercase hex characters from shortSuffix, used in every objective and rank-team name
     * this instance creates.
     */
    private final String suffix;

    // Objectives
    private String objKills;
    private String objDeaths;
    private String objCaptures;
    private String objScore;

    /**
     * Track which per-player rank team we put each player into.
     * Key: player UUID, Value: rank team name (wfR<suffix>XXX)
     */
    private final Map<UUID, String> lastRankTeamByPlayer = new HashMap<>();

    public ScoreSystem(MatchInstance match) {
        this.match = match;
        this.suffix = shortSuffix(match.config.id);

        // Short objective names: prefix + 4 hex chars.
        this.objKills = "wfK" + suffix;     // 3 + 4 = 7
        this.objDeaths = "wfD" + suffix;    // 7
        this.objCaptures = "wfC" + suffix;  // 7
        this.objScore = "wfS" + suffix;     // 7
    }

    /**
     * Can be called repeatedly: objectives are looked up before being created, and display slots
     * are only written when they do not already hold the points objective.
     */
    public void updateScoreboard(MinecraftServer server) {
        ServerScoreboard sb = server.m_129896_();

        // Ensure objectives exist
        Objective oKills = ensureObjective(sb, objKills, "Kills");
        Objective oDeaths = ensureObjective(sb, objDeaths, "Deaths");
        Objective oCaptures = ensureObjective(sb, objCaptures, "Captures");
        Objective oScore = ensureObjective(sb, objScore, "Points");

        // Sidebar: toggle via config
        if (CommonConfig.get().scoreboardEnabled) {
            // When the sidebar is disabled, the slot is emptied only if it shows this match's
            // points objective, so any other objective there is left in place.
            if (sb.m_83416_(SIDEBAR_SLOT) != oScore) {
                sb.m_7136_(SIDEBAR_SLOT, oScore);
            }
        } else {
            if (sb.m_83416_(SIDEBAR_SLOT) == oScore) {
                sb.m_7136_(SIDEBAR_SLOT, null);
            }
        }

        // TAB list always on
        if (sb.m_83416_(PLAYER_LIST_SLOT) != oScore) {
            sb.m_7136_(PLAYER_LIST_SLOT, oScore);
        }

        // Update player scores
        for (PlayerMatchState ps : match.playerStates()) {
            // Players who are not online are skipped, so their scoreboard rows keep the values
            // from the last update in which they were online.
            ServerPlayer p = server.m_6846_().m_11259_(ps.playerId);
            if (p == null) continue;

            String name = p.m_6302_();
            sb.m_83471_(name, oKills).m_83402_(ps.kills);
            sb.m_83471_(name, oDeaths).m_83402_(ps.deaths);
            sb.m_83471_(name, oCaptures).m_83402_(ps.captures);
            sb.m_83471_(name, oScore).m_83402_(ps.score);
        }

        // TAB sorting + team-colored names
        applyTabSortingAndNames(server, sb);
    }

    /** Per-player cleanup. */
    public void clearPlayer(ServerPlayer player) {
        // Touches the scoreboard only if this instance recorded a rank team for the player; the
        // map entry is removed first, so a second call does nothing.
        ServerScoreboard sb = player.f_8924_.m_129896_();

        // Remove from last rank team (if tracked)
        final String old = lastRankTeamByPlayer.remove(player.m_20148_());
        if (old != null) {
            // Remove the player from their current team
            try {
                // Any failure is ignored so the empty-team cleanup below still runs.
                sb.m_83495_(player.m_6302_());
            } catch (Throwable ignored) {
            }

            PlayerTeam t = sb.m_83489_(old);
            // The rank team is deleted only once it has no members, so a team already reused by
            // another player in a later ranking stays.
            if (t != null && t.m_6809_().isEmpty()) {
                sb.m_83475_(t);
            }
        }
    }

    /** Removes objectives + rank teams and clears scoreboard slots. */
    public void clearMatch(MinecraftServer server) {
        // With no server nothing is cleared, and the tracking map keeps its entries.
        if (server == null) return;

        Scoreboard sb = server.m_129896_();

        // Detach members from rank teams
        for (PlayerMatchState ps : match.playerStates()) {
            ServerPlayer p = server.m_6846_().m_11259_(ps.playerId);
            if (p != null) {
                // Only online players go through clearPlayer; rank teams of offline players are
                // still removed by the prefix sweep below.
                clearPlayer(p);
            }
        }

        // Only clear display slots that currently show our objective.
        Objective oScore = sb.m_83477_(objScore);
        // Display slots are emptied before the objectives are removed, and only where they show
        // this match's points objective.
        if (oScore != null && sb.m_83416_(SIDEBAR_SLOT) == oScore) {
            sb.m_7136_(SIDEBAR_SLOT, null);
        }
        if (oScore != null && sb.m_83416_(PLAYER_LIST_SLOT) == oScore) {
            sb.m_7136_(PLAYER_LIST_SLOT, null);
        }

        // Remove objectives
        Objective o;
        o = sb.m_83477_(objKills);
        if (o != null) sb.m_83502_(o);
        o = sb.m_83477_(objDeaths);
        if (o != null) sb.m_83502_(o);
        o = sb.m_83477_(objCaptures);
        if (o != null) sb.m_83502_(o);
        o = sb.m_83477_(objScore);
        if (o != null) sb.m_83502_(o);

        // Remove all rank teams we created (wfR<suffix>XXX)
        List<PlayerTeam> toRemove = new ArrayList<>();
        // The prefix covers every rank index, so teams left over from players who went offline are
        // removed as well.
        String prefix = "wfR" + suffix;
        for (PlayerTeam t : sb.m_83491_()) {
            if (t == null || t.m_5758_() == null) continue;
            if (t.m_5758_().startsWith(prefix)) {
                toRemove.add(t);
            }
        }
        // Teams are collected first and removed in a second loop, so the team collection is not
        // changed while it is being iterated.
        for (PlayerTeam t : toRemove) {
            sb.m_83475_(t);
        }
    }

    // ----------------------------
    // TAB sorting + name coloring
    // ----------------------------

    private void applyTabSortingAndNames(MinecraftServer server, Scoreboard sb) {
        // Gather online players from this match
        List<ServerPlayer> online = new ArrayList<>();
        // Offline players are left out, so ranks run from 0 without gaps. Sort example: points
        // 10/kills 3, points 10/kills 5 and points 8/kills 9 rank as the 10/5 player, then the
        // 10/3 player, then the 8/9 player.
        for (PlayerMatchState ps : match.playerStates()) {
            ServerPlayer p = server.m_6846_().m_11259_(ps.playerId);
            if (p != null) online.add(p);
        }

        // Sort: score desc, kills desc, deaths asc, name asc
        online.sort(Comparator
                .comparingInt((ServerPlayer p) -> getState(p).score).reversed()
                .thenComparing(Comparator.comparingInt((ServerPlayer p) -> getState(p).kills).reversed())
                .thenComparingInt(p -> getState(p).deaths)
                .thenComparing(Player::m_6302_, String.CASE_INSENSITIVE_ORDER)
        );

        // Assign each player into a unique team to enforce ordering
        for (int i = 0; i < online.size(); i++) {
            ServerPlayer p = online.get(i);
            PlayerMatchState ps = getState(p);

            // Rank 0 maps to wfR<suffix>000. Zero-padding makes the names compare in rank order,
            // for example 002 before 010.
            String rankTeamName = rankTeamName(i);

            // The team's color and labels are rewritten on every update, even when membership is
            // unchanged, because the counters shown in them change.
            PlayerTeam rankTeam = ensureRankTeam(sb, rankTeamName, ps.teamId);
            applyRankTeamName(rankTeam, p, ps);

            assignToTeam(sb, p, rankTeamName);
        }
    }

    private void assignToTeam(Scoreboard sb, ServerPlayer player, String teamName) {
        final String playerName = player.m_6302_();

        final String prev = lastRankTeamByPlayer.get(player.m_20148_());
        // An unchanged rank skips the scoreboard calls entirely.
        if (prev != null && prev.equals(teamName)) return;

        try {
            sb.m_83495_(playerName);
        } catch (Throwable ignored) {
        }

        PlayerTeam team = sb.m_83489_(teamName);
        if (team == null) {
            team = sb.m_83492_(teamName);
        }

        sb.m_6546_(playerName, team);

        // The record lets the next update skip reassignment and tells clearPlayer which team to
        // check.
        lastRankTeamByPlayer.put(player.m_20148_(), teamName);
    }

    private PlayerMatchState getState(ServerPlayer p) {
        PlayerMatchState ps = match.getPlayerState(p.m_20148_());
        // The fallback state has an empty team id and is not stored in the match, so sorting and
        // labels always have a state object.
        return ps != null ? ps : new PlayerMatchState(p.m_20148_(), "");
    }

    private void applyRankTeamName(PlayerTeam team, ServerPlayer p, PlayerMatchState ps) {
        if (team == null) return;

        String teamShort = teamTag(ps.teamId);
        // Example: 5 kills with 2 deaths gives "5/2". Zero or negative deaths both show as "5/0".
        String kd = (ps.deaths <= 0) ? (ps.kills + "/0") : (ps.kills + "/" + ps.deaths);

        // Example label: prefix "[Red] " in the team's RGB color, and suffix "  P:12  K/D:5/2
        // C:1" in gray.
        Component prefix = Component.m_237113_("[" + teamShort + "] ").m_130948_(teamColorStyle(ps.teamId));
        Component suffix = Component.m_237113_("  P:" + ps.score + "  K/D:" + kd + "  C:" + ps.captures)
                .m_130940_(ChatFormatting.GRAY);

        team.m_83360_(prefix);
        team.m_83365_(suffix);
    }

    /**
     * Example: display name "Red Legion" gives "Red", and "Mountaineers" gives "Mounta". Without a
     * team or display name the id is used, and a blank result returns the untrimmed id.
     */
    private String teamTag(String teamId) {
        if (teamId == null) return "";
        TeamState t = match.getTeam(teamId);
        String name = (t != null && t.displayName != null) ? t.displayName.trim() : teamId.trim();
        if (name.isBlank()) return teamId;
        int space = name.indexOf(' ');
        if (space > 0) name = name.substring(0, space);
        if (name.length() > 6) name = name.substring(0, 6);
        return name;
    }

    /**
     * Only the ids RED and BLUE, in any letter case, get their own color; every other id, and
     * null, is white.
     */
    private ChatFormatting colorForTeam(String teamId) {
        if (teamId == null) return ChatFormatting.WHITE;
        if (teamId.equalsIgnoreCase("RED")) return ChatFormatting.RED;
        if (teamId.equalsIgnoreCase("BLUE")) return ChatFormatting.BLUE;
        return ChatFormatting.WHITE;
    }

    /**
     * Uses the team's exact RGB value when the team is known, and otherwise falls back to the
     * default style.
     */
    private Style teamColorStyle(String teamId) {
        if (teamId == null) return Style.f_131099_;
        TeamState t = match.getTeam(teamId);
        if (t == null) return Style.f_131099_;
        return Style.f_131099_.m_131148_(TextColor.m_131266_(t.rgb));
    }

    private PlayerTeam ensureRankTeam(Scoreboard sb, String teamName, String teamId) {
        PlayerTeam team = sb.m_83489_(teamName);
        if (team == null) {
            team = sb.m_83492_(teamName);
        }
        // These settings are applied again on every update, not only when the team is first
        // created.
        team.m_83355_(true);
        team.m_83351_(colorForTeam(teamId));
        return team;
    }

    /**
     * An existing objective is returned unchanged, so its display name is not updated.
     */
    private Objective ensureObjective(Scoreboard sb, String objName, String displayName) {
        Objective obj = sb.m_83477_(objName);
        if (obj != null) return obj;
        return sb.m_83436_(objName, ObjectiveCriteria.f_83588_, Component.m_237113_(displayName),
                ObjectiveCriteria.RenderType.INTEGER);
    }

    private String rankTeamName(int index) {
        // 000..999
        int rank = Math.max(0, Math.min(999, index));
        return "wfR" + suffix + String.format("%03d", rank); // 3 + 4 + 3 = 10 chars
    }

    /** Short hex suffix derived from the match id. */
    private static String shortSuffix(String id) {
        // A null id hashes as 0, which gives "0000". The 0xFFFF mask keeps the value in 0..65535
        // even when Math.abs leaves Integer.MIN_VALUE negative; for example, hash -1 gives "0001".
        int h = (id != null) ? id.hashCode() : 0;
        // 4 hex chars
        return String.format("%04x", Math.abs(h) & 0xFFFF);
    }
}
