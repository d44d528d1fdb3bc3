/*
 * Tests the player-facing course of a TDM match, driven by text commands and checked through chat
 * messages, player state and the client screen. It covers joining and the errors along the way,
 * deploying from the respawn screen with the class kit, the warmup before the round starts, and
 * how kills and redeploys change score, deaths and tickets. It also covers the out-of-bounds
 * countdown, the scoreboard and tab list, and reopening the respawn screen for a dead player. Each
 * Duel is closed by try-with-resources, which ends that match when the test finishes.
 */
package com.admin.warfronts.runtime;

import static com.admin.warfronts.TestGame.player;
import static com.admin.warfronts.TestGame.received;
import static com.admin.warfronts.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.admin.warfronts.Duel;
import com.admin.warfronts.TestGame;
import com.admin.warfronts.client.ui.RespawnScreen;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.Test;

class MatchJobsTest {

    /**
     * Returns the screen currently open on the client, or null when none is open.
     */
    private static Screen screen() {
        return Minecraft.m_91087_().f_91080_;
    }

    @Test
    void deployEquipsTheClassAndWarmupStartsTheRound() {
        try (Duel d = new Duel("mj4", "tdm", "Mj4Ann").start()) {
            // The commands run in order: start an already active match, join the unknown team
            // GREEN, create mj4x with only a RED spawn and try to start it, then join mj4 as RED.
            run("/warfronts game start mj4", "/warfronts game join mj4 green",
                    "/warfronts game create mj4x tdm", "/warfronts spawn add mj4x r RED", "/warfronts game start mj4x",
                    "/warfronts game join mj4 red");
            // containsAll ignores order. The BLUE spawn error comes from starting mj4x, which has
            // no BLUE spawn and no neutral one.
            assertTrue(received("Mj4Ann").containsAll(List.of("Started match mj4", "Match already active for gameId=mj4",
                    "Unknown teamId: GREEN", "Joined mj4 as RED",
                    "No valid spawn for team BLUE (and no neutral spawn). Add one with /warfronts spawn add")));
            // Joining opens the respawn screen, and the player stays off the field until Deploy is
            // clicked.
            assertInstanceOf(RespawnScreen.class, screen());

            run("click Deploy");
            ServerPlayer ann = player("Mj4Ann");
            assertNull(screen());
            assertFalse(d.state("Mj4Ann").dead);
            // The deployed player stands at the centre of block 0, 0 at y 64, in adventure mode.
            assertEquals(List.of(0.5, 64.0, 0.5), List.of(ann.m_20185_(), ann.m_20186_(), ann.m_20189_()));
            assertEquals(GameType.ADVENTURE, ann.gameMode());
            assertEquals(Items.f_42383_, ann.m_21205_().m_41720_());
            // Besides the held item, the kit fills hotbar slots 1, 2, 3 and 7.
            for (int slot : new int[] {1, 2, 3, 7}) assertFalse(ann.m_150109_().m_8020_(slot).m_41619_(), "slot " + slot);

            // After 199 ticks the round has not started. The next tick, the 200th, starts it and
            // plays the round-start sound.
            run("tick 199");
            assertFalse(received("Mj4Ann").contains("Match started!"));
            run("tick 1", "/warfronts game leave", "/warfronts game stop mj4");
            assertTrue(received("Mj4Ann").containsAll(List.of("Match started!", "[sound] warfronts:round_start",
                    "Left match", "Stopped match mj4")));
            // Stopping the match removes it from the GameManager.
            assertNull(GameManager.get().getMatch("mj4"));
        }
    }

    @Test
    void anEnemyKillScoresAndRedeployCountsADeath() {
        try (Duel d = new Duel("mj5", "tdm", "Mj5Ann").start().deploy("Mj5Ann", "red").deploy("Mj5Bob", "blue").running()) {
            // One 30-damage hit from Ann kills Bob. Ann gains 1 kill and 100 score, Bob gains 1
            // death, BLUE drops from 200 to 199 tickets, and Bob's slot 0 is emptied.
            run("as Mj5Ann", "attack Mj5Bob 30");
            PlayerMatchState ann = d.state("Mj5Ann");
            PlayerMatchState bob = d.state("Mj5Bob");
            assertEquals(List.of(1, 100, 0), List.of(ann.kills, ann.score, ann.deaths));
            assertEquals(List.of(0, 1), List.of(bob.kills, bob.deaths));
            assertTrue(bob.dead);
            assertEquals(199, d.match.getTeam("BLUE").tickets);
            assertTrue(player("Mj5Bob").m_150109_().m_8020_(0).m_41619_());

            // A Deploy click right after death leaves Bob dead. After 100 more ticks the click
            // deploys him.
            run("as Mj5Bob", "/warfronts redeploy", "click Deploy");
            assertTrue(bob.dead);
            run("tick 100", "click Deploy");
            assertFalse(bob.dead);
            assertEquals(Items.f_42383_, player("Mj5Bob").m_21205_().m_41720_());

            // Redeploying while alive counts as a death: Bob reaches 2 deaths, BLUE drops to 198
            // tickets and the respawn screen opens.
            run("/warfronts redeploy");
            assertTrue(received("Mj5Bob").contains("Redeploying..."));
            assertEquals(2, bob.deaths);
            assertTrue(bob.dead);
            assertEquals(198, d.match.getTeam("BLUE").tickets);
            assertInstanceOf(RespawnScreen.class, screen());

            // After leaving the match, redeploy only answers "Not in a match".
            run("/warfronts game leave", "/warfronts redeploy");
            assertTrue(received("Mj5Bob").contains("Not in a match"));
        }
    }

    @Test
    void leavingTheBattlefieldWarnsThenKills() {
        // The battlefield is the box from -20, 0, -20 to 20, 100, 20 in the overworld.
        try (Duel d = new Duel("mj7", "tdm", "Mj7Ann", "/warfronts game set mj7 bounds -20 0 -20 20 100 20 overworld").start()
                .deploy("Mj7Ann", "red").running()) {
            run("tick 20");
            assertFalse(received("Mj7Ann").stream().anyMatch(m -> m.startsWith("Return to the battlefield")));
            // x 30 is outside the box, and the first warning, sent on the very next tick, shows 9
            // seconds.
            run("tp 30 64 0", "tick 1");
            assertTrue(received("Mj7Ann").contains("Return to the battlefield! (9s)"));
            // After 100 ticks outside, the countdown reports 5 seconds remaining.
            run("tick 99");
            assertTrue(received("Mj7Ann").contains("Out of bounds: 5 seconds remaining"));
            assertFalse(d.state("Mj7Ann").dead);
            // After 100 more ticks the player dies, which counts one death and opens the respawn
            // screen.
            run("tick 100");
            assertTrue(d.state("Mj7Ann").dead);
            assertEquals(1, d.state("Mj7Ann").deaths);
            assertInstanceOf(RespawnScreen.class, screen());
        }
    }

    @Test
    void scoreboardAndTabListShowPointsAndKd() {
        // Only RED gets a display name. The tab prefix below still shows "[Red]", while the footer
        // uses "Red Army".
        try (Duel d = new Duel("mj9", "tdm", "Mj9Ann", "/warfronts game set mj9 teamName RED Red Army").start()
                .deploy("Mj9Ann", "red").deploy("Mj9Bob", "blue").running()) {
            // The 20 ticks after the kill let the scoreboard and tab list refresh.
            run("as Mj9Ann", "attack Mj9Bob 30", "tick 20");
            ServerScoreboard sb = TestGame.HOST.server().m_129896_();
            Objective sidebar = sb.m_83416_(1);
            assertEquals("Points", sidebar.getDisplayName().getString());
            // Scores are sorted so the joined string does not depend on the scoreboard's iteration
            // order.
            assertEquals("Mj9Ann=100 Mj9Bob=0", sb.getPlayerScores(sidebar).stream()
                    .map(s -> s.getOwner() + "=" + s.getScore()).sorted().collect(Collectors.joining(" ")));
            assertEquals("[Red] Mj9Ann  P:100  K/D:1/0  C:0", tabName(sb, "Mj9Ann"));
            assertEquals("[Blue] Mj9Bob  P:0  K/D:0/1  C:0", tabName(sb, "Mj9Bob"));

            ClientboundTabListPacket tab = player("Mj9Bob").f_8906_.lastTabList();
            // The header shows the game id, the mode, the match state and the elapsed time.
            assertEquals("Warfronts  mj9  TDM  (RUNNING)  Time: 0:11", tab.header().getString());
            assertEquals("Red Army: 200 tickets   Blue: 199 tickets\n\nTop players (TAB column shows Points)\n"
                    + "#1 [Red] Mj9Ann  P:100  K/D:1/0  C:0\n#2 [Blue] Mj9Bob  P:0  K/D:0/1  C:0", tab.footer().getString());

            // Stopping the match removes the players from their teams and clears the objective in
            // display slot 1.
            run("/warfronts game stop mj9");
            assertNull(sb.getPlayersTeam("Mj9Ann"));
            assertNull(sb.m_83416_(1));
        }
    }

    /**
     * Builds the name the way the tab list shows it: team prefix, then player name, then suffix
     * with points, K/D and captures. The player must be on a team, or getPlayersTeam returns null
     * and this fails.
     */
    private static String tabName(ServerScoreboard sb, String name) {
        PlayerTeam team = sb.getPlayersTeam(name);
        return team.m_83370_().getString() + name + team.getPlayerSuffix().getString();
    }

    @Test
    void aDeadPlayerRelogOrChangingDimensionGetsTheRespawnScreenAgain() {
        // Bob is dead after redeploying, yet no screen is open. A dimension change or a relog
        // reopens the respawn screen, while a living Ann changing dimension gets none.
        try (Duel d = new Duel("mj13", "tdm", "Mj13Ann").start().deploy("Mj13Ann", "red").deploy("Mj13Bob", "blue")) {
            run("as Mj13Bob", "/warfronts redeploy", "as Mj13Bob");
            assertTrue(d.state("Mj13Bob").dead);
            assertNull(screen());
            run("tp 0 64 0 the_nether");
            assertInstanceOf(RespawnScreen.class, screen());
            run("quit", "join Mj13Bob");
            assertInstanceOf(RespawnScreen.class, screen());
            assertTrue(d.state("Mj13Bob").dead);

            run("as Mj13Ann", "tp 0 64 0 the_end");
            assertNull(screen());
        }
    }
}
