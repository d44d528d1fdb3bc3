/*
 * Rebuilds the tab-list header and footer from the match state on each tick call and sends the
 * same pair to every online participant. The header carries the game id, mode, phase and elapsed
 * time. The footer stacks a match summary, either wave progress or team tickets, over a top-10
 * leaderboard. Leaderboard entries read player states through state(), which supplies a fresh
 * state for players without one, so sorting and formatting need no null checks.
 */
package com.admin.warfronts.systems;

import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.PlayerMatchState;
import com.admin.warfronts.runtime.TeamState;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class TabListSystem {

    private final MatchInstance match;

    public TabListSystem(MatchInstance match) {
        this.match = match;
    }

    public void tick(MinecraftServer server) {
        if (server == null) return;

        String gameId = this.match.config != null ? this.match.config.id : "";
        // Elapsed time comes from match ticks at 20 per second. For example, 1530 ticks give 76 s,
        // shown as "1:16"; minutes are never wrapped into hours.
        int sec = Math.max(0, this.match.getTicksElapsed() / 20);
        int mm = sec / 60;
        int ss = sec % 60;
        String time = String.format("%d:%02d", mm, ss);

        Component header = Component.m_237113_("Warfronts").m_130940_(ChatFormatting.GOLD)
            .m_7220_(Component.m_237113_("  ").m_130940_(ChatFormatting.GRAY))
            .m_7220_(Component.m_237113_(gameId != null ? gameId : "").m_130940_(ChatFormatting.AQUA))
            .m_7220_(Component.m_237113_("  ").m_130940_(ChatFormatting.GRAY))
            .m_7220_(Component.m_237113_(String.valueOf(this.match.config.mode)).m_130940_(ChatFormatting.WHITE))
            .m_7220_(Component.m_237113_("  (" + this.match.phase + ")").m_130940_(ChatFormatting.GRAY))
            .m_7220_(Component.m_237113_("  ").m_130940_(ChatFormatting.GRAY))
            .m_7220_(Component.m_237113_("Time: " + time).m_130940_(ChatFormatting.DARK_GRAY));

        // The footer is built once and shared by all recipients, so it carries no per-player
        // content.
        Component footer = buildFooter(server);

        // Only participants with a match state receive the packet, and states with no online
        // player are skipped.
        for (PlayerMatchState ps : this.match.playerStates()) {
            ServerPlayer p = server.m_6846_().m_11259_(ps.playerId);
            if (p == null) continue;
            p.f_8906_.m_9829_(new ClientboundTabListPacket(header, footer));
        }
    }

    /**
     * Footer layout: the summary line, a blank line, the "Top players" heading, then up to 10
     * leaderboard lines.
     */
    private Component buildFooter(MinecraftServer server) {
        MutableComponent out = Component.m_237119_();

        // Line 1: team tickets or waves
        out.m_7220_(buildMatchSummary());
        out.m_7220_(Component.m_237113_("\n\n").m_130940_(ChatFormatting.DARK_GRAY));

        // Header
        out.m_7220_(Component.m_237113_("Top players").m_130940_(ChatFormatting.YELLOW));
        out.m_7220_(Component.m_237113_(" (TAB column shows Points)").m_130940_(ChatFormatting.DARK_GRAY));
        out.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.DARK_GRAY));

        // Top 10 leaderboard
        out.m_7220_(buildLeaderboard(server, 10));
        return out;
    }

    /**
     * In WAVES mode, shows the wave number clamped to 100 and how many participants are not marked
     * dead out of all those with a state. In other modes, lists each team's tickets, separated by
     * three spaces with no leading separator.
     */
    private Component buildMatchSummary() {
        if (this.match.config.mode == com.admin.warfronts.config.GameConfig.Mode.WAVES) {
            int wave = Math.min(100, this.match.waveSystem.waveNumber());
            int alive = 0;
            int total = 0;
            for (PlayerMatchState ps : this.match.playerStates()) {
                if (ps == null) continue;
                total++;
                if (!ps.dead) alive++;
            }
            return Component.m_237113_("Wave " + wave + "/100").m_130940_(ChatFormatting.AQUA)
                .m_7220_(Component.m_237113_("  ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_("Alive: " + alive + "/" + total).m_130940_(ChatFormatting.GRAY));
        }

        MutableComponent line = Component.m_237119_();
        boolean first = true;
        for (TeamState t : this.match.teams()) {
            if (t == null) continue;
            if (!first) line.m_7220_(Component.m_237113_("   ").m_130940_(ChatFormatting.DARK_GRAY));
            first = false;
            line.m_7220_(Component.m_237113_(t.displayName + ": ").m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_(String.valueOf(t.tickets)).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" tickets").m_130940_(ChatFormatting.GRAY));
        }
        return line;
    }

    /**
     * Orders online participants by score descending, then kills descending, then deaths
     * ascending, then name ignoring case. For example, two players on 50 points with 4 kills each
     * are ranked fewest deaths first. Only the first limit entries are rendered.
     */
    private Component buildLeaderboard(MinecraftServer server, int limit) {
        // Collect online participants
        List<ServerPlayer> online = new java.util.ArrayList<>();
        for (PlayerMatchState ps : this.match.playerStates()) {
            if (ps == null) continue;
            ServerPlayer p = server.m_6846_().m_11259_(ps.playerId);
            if (p != null) online.add(p);
        }

        online.sort(Comparator
            .comparingInt((ServerPlayer p) -> state(p).score).reversed()
            .thenComparing(Comparator.comparingInt((ServerPlayer p) -> state(p).kills).reversed())
            .thenComparingInt(p -> state(p).deaths)
            .thenComparing(p -> p.m_6302_(), String.CASE_INSENSITIVE_ORDER));

        MutableComponent out = Component.m_237119_();
        int shown = 0;
        for (int i = 0; i < online.size() && shown < limit; i++) {
            ServerPlayer p = online.get(i);
            PlayerMatchState ps = state(p);
            String team = ps.teamId != null ? ps.teamId : "";

            String teamName = teamDisplay(team);
            Style teamStyle = teamColorStyle(team);

            // K/D is shown as raw counts, not a ratio, and a zero or negative death count prints
            // as "/0".
            String kd = (ps.deaths <= 0) ? (ps.kills + "/0") : (ps.kills + "/" + ps.deaths);
            MutableComponent line = Component.m_237113_(String.format("#%d ", shown + 1)).m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(Component.m_237113_("[" + teamName + "] ").m_130948_(teamStyle))
                .m_7220_(Component.m_237113_(p.m_6302_()).m_130948_(teamStyle))
                .m_7220_(Component.m_237113_("  ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_("P:" + ps.score).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_("  ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_("K/D:" + kd).m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_("  ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_("C:" + ps.captures).m_130940_(ChatFormatting.GRAY));

            out.m_7220_(line);
            shown++;

            // A newline goes only between rendered lines, so the last line has none. For example,
            // with 12 players online and a limit of 10, no newline follows entry 10.
            if (shown < limit && i + 1 < online.size()) {
                out.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.DARK_GRAY));
            }
        }

        // An empty player list yields a placeholder instead of an empty component.
        if (shown == 0) {
            return Component.m_237113_("(no players)").m_130940_(ChatFormatting.DARK_GRAY);
        }
        return out;
    }

    /**
     * Shortens a team name for the leaderboard tag. It uses the display name, or the id when there
     * is no team or name, cut at the first space and then to 8 characters. For example, "Red
     * Legion" gives "Red" and "Commonwealth" gives "Commonwe".
     */
    private String teamDisplay(String teamId) {
        if (teamId == null || teamId.isBlank()) return "";
        TeamState t = this.match.getTeam(teamId);
        String name = (t != null && t.displayName != null) ? t.displayName.trim() : teamId.trim();
        if (name.isBlank()) name = teamId;
        int space = name.indexOf(' ');
        if (space > 0) name = name.substring(0, space);
        if (name.length() > 8) name = name.substring(0, 8);
        return name;
    }

    /**
     * Colors the text with the team's rgb value. Blank ids and unknown teams get the empty style.
     */
    private Style teamColorStyle(String teamId) {
        if (teamId == null || teamId.isBlank()) return Style.f_131099_;
        TeamState t = this.match.getTeam(teamId);
        if (t == null) return Style.f_131099_;
        return Style.f_131099_.m_131148_(TextColor.m_131266_(t.rgb));
    }

    /**
     * Never returns null: a player without a match state gets a new state built from their id and
     * "", which keeps the comparators and line formatting working.
     */
    private PlayerMatchState state(ServerPlayer p) {
        PlayerMatchState ps = this.match.getPlayerState(p.m_20148_());
        return ps != null ? ps : new PlayerMatchState(p.m_20148_(), "");
    }

    /**
     * Delegates to the score system; nothing in the tab list itself is reset.
     */
    public void clearPlayerScoreboard(ServerPlayer player) {
        this.match.scoreSystem.clearPlayer(player);
    }
}
