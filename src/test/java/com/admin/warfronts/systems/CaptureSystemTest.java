package com.admin.warfronts.systems;

import static com.admin.warfronts.MatchScript.config;
import static com.admin.warfronts.MatchScript.create;
import static com.admin.warfronts.MatchScript.deploy;
import static com.admin.warfronts.MatchScript.end;
import static com.admin.warfronts.MatchScript.printed;
import static com.admin.warfronts.MatchScript.state;
import static com.admin.warfronts.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.admin.warfronts.config.CommonConfig;
import com.admin.warfronts.network.S2COpenRespawnUI;
import com.admin.warfronts.runtime.GameManager;
import com.admin.warfronts.runtime.MatchInstance;

import org.junit.jupiter.api.Test;

class CaptureSystemTest {

    private static S2COpenRespawnUI.PointInfo point(String gameId, int index) {
        return GameManager.get().getMatch(gameId).captureSystem.getPointInfos().get(index);
    }

    private static void startWithPoints(String admin, String id, int captureTime, String... pointsAt) {
        create(admin, id, "conquest");
        for (int i = 0; i < pointsAt.length; i++) {
            run("tp " + pointsAt[i], "/warfronts point add " + id + " p" + i + " 3",
                    "/warfronts point set " + id + " p" + i + " captureTime " + captureTime);
        }
        run("/warfronts game start " + id);
    }

    @Test
    void capturedPointsScoreChangeHandsAndBleedTheTeamOwningFewer() {
        CommonConfig cfg = config();
        double bleed = cfg.bleedTicketsPerSecondPerPointDiff;
        cfg.bleedTicketsPerSecondPerPointDiff = 1.0;
        try {
            startWithPoints("Cara", "cq6", 2, "200 64 200", "300 64 200");
            run("join Cole");
            deploy("Cara", "cq6", "red");
            deploy("Cole", "cq6", "blue");
            MatchInstance match = GameManager.get().getMatch("cq6");
            run("as Cara", "tick 200", "tp 200 64 200", "tick 20");
            assertNull(point("cq6", 0).ownerTeamId);
            assertEquals(0.5, point("cq6", 0).captureProgress, 1e-9);

            String tab = printed("tick 20", "tab");
            assertEquals("RED", point("cq6", 0).ownerTeamId);
            assertTrue(tab.contains("tab Cara: [Red] Cara  P:200  K/D:0/0  C:1"), tab);
            assertTrue(tab.contains("sidebar Cara: 200"), tab);
            assertEquals(199, match.getTeam("BLUE").tickets);

            run("as Cole", "tp 300 64 200", "tick 40");
            assertEquals("BLUE", point("cq6", 1).ownerTeamId);
            run("tick 20", "damage Cole 100", "as Cara", "tp 300 64 200", "tick 20");
            assertEquals(197, match.getTeam("BLUE").tickets, "198 less Cole's death");
            assertEquals(200, match.getTeam("RED").tickets);

            run("tick 20");
            assertEquals("RED", point("cq6", 1).ownerTeamId);
            assertEquals(2, state("cq6", "Cara").captures);
            assertEquals(400, state("cq6", "Cara").score);
            assertEquals(195, match.getTeam("BLUE").tickets);
            assertEquals(200, match.getTeam("RED").tickets);
        } finally {
            cfg.bleedTicketsPerSecondPerPointDiff = bleed;
            end("cq6", "Cara", "Cole");
        }
    }

    @Test
    void contestedPointPausesDecaysOrGoesToTheLargerTeam() {
        CommonConfig cfg = config();
        boolean pauses = cfg.contestedPausesProgress;
        boolean decays = cfg.decayToNeutralWhenContested;
        double decay = cfg.decayPerSecondWhenContested;
        try {
            cfg.contestedPausesProgress = true;
            cfg.decayToNeutralWhenContested = false;
            startWithPoints("Rita", "cq7", 4, "200 64 200");
            run("join Rex", "join Bea");
            deploy("Rita", "cq7", "red");
            deploy("Bea", "cq7", "blue");
            deploy("Rex", "cq7", "red");
            run("tick 200", "as Rita", "tp 200 64 200", "tick 40", "tp 0 64 0", "as Bea", "tp 200 64 200", "tick 20");
            assertEquals("BLUE", point("cq7", 0).capturingTeamId);
            assertEquals(0.25, point("cq7", 0).captureProgress, 1e-9);
            run("as Rita", "tp 200 64 200", "as Rex", "tp 200 64 200", "tick 40");
            assertEquals("BLUE", point("cq7", 0).capturingTeamId);
            assertEquals(0.25, point("cq7", 0).captureProgress, 1e-9);

            cfg.decayToNeutralWhenContested = true;
            cfg.decayPerSecondWhenContested = 0.25;
            run("tick 20");
            assertNull(point("cq7", 0).capturingTeamId);
            assertEquals(0.0, point("cq7", 0).captureProgress);

            cfg.decayToNeutralWhenContested = false;
            cfg.contestedPausesProgress = false;
            run("tick 80");
            assertEquals("RED", point("cq7", 0).ownerTeamId);
            assertEquals(1, state("cq7", "Rex").captures);
            assertEquals(CommonConfig.get().captureScore, state("cq7", "Rita").score);
            assertEquals(0, state("cq7", "Bea").captures);
        } finally {
            cfg.contestedPausesProgress = pauses;
            cfg.decayToNeutralWhenContested = decays;
            cfg.decayPerSecondWhenContested = decay;
            end("cq7", "Rita", "Rex", "Bea");
        }
    }
}
