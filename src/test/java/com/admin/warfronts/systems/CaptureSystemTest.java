/*
 * Tests conquest capture points through a two-player or three-player match driven by teleports and
 * ticks. Points are created where the admin stands. Progress grows each second a team holds a
 * point, and ownership passes when progress reaches the capture time. Owning more points bleeds
 * tickets from the team that owns fewer, and contests are resolved by the config flags. Config
 * values changed here are restored in finally.
 */
package com.admin.warfronts.systems;

import static com.admin.warfronts.TestGame.config;
import static com.admin.warfronts.TestGame.printed;
import static com.admin.warfronts.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.admin.warfronts.Duel;
import com.admin.warfronts.config.CommonConfig;
import com.admin.warfronts.network.S2COpenRespawnUI;
import com.admin.warfronts.runtime.GameManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class CaptureSystemTest {

    /**
     * Returns the point at the given index, in the order the points were added. The match for
     * gameId must be running.
     */
    private static S2COpenRespawnUI.PointInfo point(String gameId, int index) {
        return GameManager.get().getMatch(gameId).captureSystem.getPointInfos().get(index);
    }

    /** A conquest game with points p0, p1, ... of radius 3 at the given positions. */
    private static Duel withPoints(String admin, String id, int captureTime, String... pointsAt) {
        List<String> setup = new ArrayList<>();
        for (int i = 0; i < pointsAt.length; i++) {
            // Each point is added at the admin's position after the teleport, with radius 3 and
            // the given capture time.
            Collections.addAll(setup, "tp " + pointsAt[i], "/warfronts point add " + id + " p" + i + " 3",
                    "/warfronts point set " + id + " p" + i + " captureTime " + captureTime);
        }
        return new Duel(id, "conquest", admin, setup.toArray(String[]::new));
    }

    @Test
    void capturedPointsScoreChangeHandsAndBleedTheTeamOwningFewer() {
        CommonConfig cfg = config();
        double bleed = cfg.bleedTicketsPerSecondPerPointDiff;
        // One ticket per second for each point a team owns fewer than its enemy.
        cfg.bleedTicketsPerSecondPerPointDiff = 1.0;
        try (Duel d = withPoints("Cara", "cq6", 2, "200 64 200", "300 64 200", "400 64 200")) {
            run("/warfronts point set cq6 p2 bounds 380 60 180 400 70 200");
            d.start().deploy("Cara", "red").deploy("Cole", "blue").running();
            run("as Cara", "tp 200 64 200 the_nether", "tick 20");
            // Standing at p0's coordinates in the Nether does not count toward the point.
            assertNull(point("cq6", 0).capturingTeamId, "not counted from another dimension");
            run("tp 399 64 199 overworld", "tick 20");
            // With a capture time of 2, one second (20 ticks) gives progress 0.5.
            assertEquals(0.5, point("cq6", 2).captureProgress, 1e-9, "inside the box, outside the radius");
            run("tp 200 64 200", "tick 20");
            assertNull(point("cq6", 0).ownerTeamId);
            // After one second on p0 there is still no owner, and progress stands at 0.5.
            assertEquals(0.5, point("cq6", 0).captureProgress, 1e-9);

            // The second second completes the capture. Cara gets 200 points and 1 capture, and
            // BLUE, owning one point fewer, drops to 199.
            String tab = printed("tick 20", "tab");
            assertEquals("RED", point("cq6", 0).ownerTeamId);
            assertTrue(tab.contains("tab Cara: [Red] Cara  P:200  K/D:0/0  C:1"), tab);
            assertTrue(tab.contains("sidebar Cara: 200"), tab);
            assertEquals(199, d.match.getTeam("BLUE").tickets);

            run("tp 0 64 0", "as Cole", "tp 200 64 200", "tick 20");
            assertEquals("BLUE", point("cq6", 0).capturingTeamId);
            // Cara back on her own point with no enemy there resets BLUE's progress. Meanwhile
            // Cole captures p1 in two seconds.
            run("as Cara", "tp 200 64 200", "as Cole", "tp 300 64 200", "tick 40");
            assertNull(point("cq6", 0).capturingTeamId, "the owner alone resets the enemy's progress");
            assertEquals(0.0, point("cq6", 0).captureProgress);
            assertEquals("BLUE", point("cq6", 1).ownerTeamId);
            run("tick 20", "damage Cole 100", "as Cara", "tp 300 64 200", "tick 20");
            // Cole's death costs BLUE one more ticket on top of the bleed. RED never owned fewer
            // points, so it stays at 200.
            assertEquals(196, d.match.getTeam("BLUE").tickets, "197 less Cole's death");
            assertEquals(200, d.match.getTeam("RED").tickets);

            run("tick 20");
            // Cara takes p1 and now owns all points. That makes 2 captures for 400 score, and BLUE
            // bleeds down to 194.
            assertEquals("RED", point("cq6", 1).ownerTeamId);
            assertEquals(2, d.state("Cara").captures);
            assertEquals(400, d.state("Cara").score);
            assertEquals(194, d.match.getTeam("BLUE").tickets);
            assertEquals(200, d.match.getTeam("RED").tickets);
        } finally {
            cfg.bleedTicketsPerSecondPerPointDiff = bleed;
        }
    }

    @Test
    void contestedPointPausesDecaysOrGoesToTheLargerTeam() {
        CommonConfig cfg = config();
        boolean pauses = cfg.contestedPausesProgress;
        boolean decays = cfg.decayToNeutralWhenContested;
        double decay = cfg.decayPerSecondWhenContested;
        // Contested points pause, with no decay, so the first checks show frozen progress.
        cfg.contestedPausesProgress = true;
        cfg.decayToNeutralWhenContested = false;
        try (Duel d = withPoints("Rita", "cq7", 4, "200 64 200").start()
                .deploy("Rita", "red").deploy("Bea", "blue").deploy("Rex", "red").running()) {
            // After Rita leaves and Bea holds the point alone for one second, BLUE is capturing at
            // 0.25, which is one second of a four-second capture.
            run("as Rita", "tp 200 64 200", "tick 40", "tp 0 64 0", "as Bea", "tp 200 64 200", "tick 20");
            assertEquals("BLUE", point("cq7", 0).capturingTeamId);
            assertEquals(0.25, point("cq7", 0).captureProgress, 1e-9);
            // Two RED against one BLUE: with pausing on, the larger team does not win, and
            // progress stays at 0.25.
            run("as Rita", "tp 200 64 200", "as Rex", "tp 200 64 200", "tick 40");
            assertEquals("BLUE", point("cq7", 0).capturingTeamId);
            assertEquals(0.25, point("cq7", 0).captureProgress, 1e-9);

            cfg.decayToNeutralWhenContested = true;
            // Decaying 0.25 per second removes the 0.25 progress in one second and clears the
            // capturing team.
            cfg.decayPerSecondWhenContested = 0.25;
            run("tick 20");
            assertNull(point("cq7", 0).capturingTeamId);
            assertEquals(0.0, point("cq7", 0).captureProgress);

            cfg.decayToNeutralWhenContested = false;
            cfg.contestedPausesProgress = false;
            // Rex leaves, so one player of each team remains. With both flags off, this tie
            // changes nothing.
            run("tp 0 64 0", "tick 20");
            assertNull(point("cq7", 0).capturingTeamId, "a tie stays");
            assertEquals(0.0, point("cq7", 0).captureProgress);
            // With Rex back, RED has two players to BLUE's one and completes the four-second
            // capture in 80 ticks.
            run("tp 200 64 200", "tick 80");
            assertEquals("RED", point("cq7", 0).ownerTeamId);
            assertEquals(1, d.state("Rex").captures);
            // Rita was on the point as well and receives exactly one captureScore. Bea gets no
            // capture.
            assertEquals(CommonConfig.get().captureScore, d.state("Rita").score);
            assertEquals(0, d.state("Bea").captures);
        } finally {
            cfg.contestedPausesProgress = pauses;
            cfg.decayToNeutralWhenContested = decays;
            cfg.decayPerSecondWhenContested = decay;
        }
    }
}
