/*
 * Removes team tickets in two ways: a configured cost per death, and a bleed driven by
 * capture-point ownership that tickBleed applies once per call. Fractional bleed is carried
 * between calls in each team's bleedAccumulator, and both paths keep tickets at zero or above.
 */
package com.admin.warfronts.systems;

import com.admin.warfronts.config.CommonConfig;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.TeamState;

import java.util.Map;

public final class TicketSystem {
    private final MatchInstance match;

    public TicketSystem(MatchInstance match) {
        this.match = match;
    }

    /**
     * Unknown team ids are ignored, and a cost larger than the remaining tickets leaves zero.
     */
    public void onDeath(String teamId) {
        TeamState t = match.getTeam(teamId);
        if (t == null) return;
        t.tickets = Math.max(0, t.tickets - CommonConfig.get().deathTicketCost);
    }

    public void tickBleed() {
        if (match.captureSystem == null) return;
        Map<String, Integer> counts = match.captureSystem.countOwnedPointsByTeam();
        if (counts == null) return;

        int totalOwned = 0;
        for (var e : counts.entrySet()) {
            int owned = (e.getValue() != null) ? e.getValue() : 0;
            totalOwned += owned;
        }
        if (totalOwned <= 0) return;

        double rate = CommonConfig.get().bleedTicketsPerSecondPerPointDiff;

        for (TeamState t : match.teams()) {
            if (t.teamId == null) continue;
            int owned = counts.getOrDefault(t.teamId, 0);
            // pointDiff is the points held by all other teams combined minus this team's. For
            // example, counts {A:3, B:1} give a total of 4, so B's diff is (4-1)-1 = 2 and A's is
            // -2, and only B bleeds.
            int pointDiff = (totalOwned - owned) - owned;
            if (pointDiff <= 0) continue;

            double ticketsThisSecond = pointDiff * rate;
            applyBleed(t, ticketsThisSecond);
        }
    }

    /**
     * Bleed builds up until it reaches a whole ticket. For example, at 0.4 per call nothing is
     * removed for two calls, then 1.2 removes one ticket and keeps 0.2.
     */
    private static void applyBleed(TeamState team, double ticketsPerSecond) {
        team.bleedAccumulator += ticketsPerSecond;
        int whole = (int) Math.floor(team.bleedAccumulator);
        if (whole <= 0) return;
        team.bleedAccumulator -= whole;
        team.tickets = Math.max(0, team.tickets - whole);
    }
}
