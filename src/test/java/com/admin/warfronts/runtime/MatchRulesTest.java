/*
 * Tests how a match is decided and how players are assigned during it. Two helpers run a short
 * RED-versus-BLUE duel and return the winner named in the end-of-match message: one after a single
 * kill, one at the time limit. The tests also cover kill credit for a recent enemy hit, friendly
 * fire, team balancing on join, and the round-start sound for late joiners.
 */
package com.admin.warfronts.runtime;

import static com.admin.warfronts.TestGame.player;
import static com.admin.warfronts.TestGame.printed;
import static com.admin.warfronts.TestGame.received;
import static com.admin.warfronts.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.admin.warfronts.Duel;
import com.admin.warfronts.config.CommonConfig;

import java.util.List;

import org.junit.jupiter.api.Test;

class MatchRulesTest {

    /**
     * The text recorded when the round-start sound plays.
     */
    private static final String STINGER = "[sound] warfronts:round_start";

    /**
     * Returns the text after the "Match ended! Winner: " prefix in the first such message the
     * player received, or null if the match has not ended for them.
     */
    private static String winner(String name) {
        return received(name).stream().filter(m -> m.startsWith("Match ended! Winner: "))
                .map(m -> m.substring("Match ended! Winner: ".length())).findFirst().orElse(null);
    }

    /** RED kills BLUE once in a running match; the winner announced within the next second, the scoreboard cleared, the tab list ENDED. */
    private static String winnerAfterAKill(String id, String mode, String setting) {
        String red = id + "Ann";
        try (Duel d = new Duel(id, mode, red, "/warfronts game set " + id + " " + setting).start()
                .deploy(red, "red").deploy(id + "Bob", "blue").running()) {
            // The 20 ticks after the kill give the match a second to detect the win and end
            // itself.
            String tab = printed("as " + red, "attack " + id + "Bob 30", "tick 20", "tab");
            assertNull(GameManager.get().getMatch(id));
            assertFalse(tab.contains("sidebar"), tab);
            assertTrue(tab.contains("(ENDED)"), tab);
            // Both players must be left without a scoreboard team once the match has ended.
            assertTrue(tab.contains("tab " + red + ": (no team)") && tab.contains("tab " + id + "Bob: (no team)"), tab);
            return winner(red);
        }
    }

    /** RED kills BLUE once, then redeploys twice (two deaths): RED leads on score, BLUE on tickets, until 1 minute. */
    private static String winnerAtTimeLimit(String id, String mode) {
        String red = id + "Ann";
        try (Duel d = new Duel(id, mode, red, "/warfronts game set " + id + " timelimit 1").start()
                .deploy(red, "red").deploy(id + "Bob", "blue").running()) {
            // The kill leaves BLUE at 199 tickets. Ann's two redeploys leave RED at 198, while RED
            // leads on score, 100 to 0.
            run("as " + red, "attack " + id + "Bob 30", "/warfronts redeploy", "click Deploy", "/warfronts redeploy",
                    "tick 980");
            // After 980 ticks there is no winner yet, and the 20 ticks that follow reach the
            // limit.
            assertNull(winner(red));
            run("tick 20");
            return winner(red);
        }
    }

    @Test
    void matchEndsWhenTicketsRunOutOrAtTheKillLimit() {
        // With 1 ticket, BLUE runs out on its first death. In TDM with a kill limit of 1, Ann's
        // first kill ends the match.
        assertEquals("Red", winnerAfterAKill("mr1", "conquest", "tickets 1"));
        assertEquals("Red", winnerAfterAKill("mr2", "tdm", "killlimit 1"));
    }

    @Test
    void timeLimitWinnerIsByTicketsOrByScoreInTdm() {
        // Conquest decides by tickets (BLUE 199 against RED 198). TDM decides by score (RED 100
        // against BLUE 0).
        assertEquals("Blue", winnerAtTimeLimit("mr3", "conquest"));
        assertEquals("Red", winnerAtTimeLimit("mr4", "tdm"));
    }

    @Test
    void aDeathWithin10sOfAnEnemyHitCreditsThatEnemy() {
        try (Duel d = new Duel("mr5", "tdm", "Mr5Ann").start().deploy("Mr5Ann", "red").deploy("Mr5Bob", "blue")
                .deploy("Mr5Cy", "blue").running()) {
            run("as Mr5Ann", "attack Mr5Bob 5", "attack Mr5Cy 5");
            // Moving Cy's last-hit time back by 11 seconds puts Ann's hit outside the 10-second
            // credit window.
            d.state("Mr5Cy").lastAttackedAtMs -= 11_000;
            // Both deaths come from plain damage with no attacker. Only Bob's counts as Ann's
            // kill, because her hit on him is recent.
            run("damage Mr5Bob 30", "damage Mr5Cy 30");
            assertEquals(List.of(1, 1), List.of(d.state("Mr5Bob").deaths, d.state("Mr5Cy").deaths));
            assertEquals(1, d.state("Mr5Ann").kills);
        }
    }

    @Test
    void friendlyFireIsCancelledUnlessEnabled() {
        CommonConfig cfg = CommonConfig.get();
        boolean before = cfg.friendlyFire;
        // Friendly fire is forced off so the first attack on teammate Dee is cancelled, whatever
        // the shared config held before.
        cfg.friendlyFire = false;
        try (Duel d = new Duel("mr6", "tdm", "Mr6Ann").start().deploy("Mr6Ann", "red").deploy("Mr6Bob", "blue")
                .deploy("Mr6Dee", "red").running()) {
            run("as Mr6Ann", "attack Mr6Dee 5", "attack Mr6Bob 5");
            assertEquals(20.0f, player("Mr6Dee").m_21223_());
            // Bob is an enemy, so the same 5 damage takes him from 20 to 15.
            assertEquals(15.0f, player("Mr6Bob").m_21223_());
            cfg.friendlyFire = true;
            run("attack Mr6Dee 5");
            assertEquals(15.0f, player("Mr6Dee").m_21223_());
        } finally {
            cfg.friendlyFire = before;
        }
    }

    @Test
    void joinsAreBalancedAcrossTeams() {
        try (Duel d = new Duel("mr7", "tdm", "Mr7Ann").start()) {
            // Each row holds the player, the team asked for (blank asks for none) and the team
            // expected. Dee asks for RED when it already has two players to BLUE's one, so he is
            // moved to BLUE.
            String[][] joins = {{"Mr7Ann", "red", "RED"}, {"Mr7Bob", "", "BLUE"}, {"Mr7Cy", "red", "RED"}, {"Mr7Dee", "red", "BLUE"}};
            for (String[] j : joins) {
                // Only players who are not yet connected are joined here.
                if (player(j[0]) == null) d.join(j[0], false);
                run("as " + j[0], "/warfronts game join mr7 " + j[1]);
                assertEquals(j[2], d.state(j[0]).teamId, j[0]);
            }
            assertTrue(received("Mr7Dee").containsAll(List.of("Team balanced: assigned to BLUE", "Joined mr7 as BLUE")));
            // Cy asking for RED with the teams at one each is accepted without a balance message.
            assertFalse(received("Mr7Cy").stream().anyMatch(m -> m.startsWith("Team balanced")));
        }
    }

    @Test
    void aPlayerJoiningARunningMatchHearsTheRoundStart() {
        // Bob deployed during warmup has not heard the stinger yet. Tick 200 starts the round for
        // him, and Ann, joining after that, hears it on joining.
        try (Duel d = new Duel("mr9", "tdm", "Mr9Ann").start().deploy("Mr9Bob", "blue")) {
            assertFalse(received("Mr9Bob").contains(STINGER));
            run("tick 200", "as Mr9Ann", "/warfronts game join mr9 red");
            assertTrue(received("Mr9Bob").contains(STINGER));
            assertTrue(received("Mr9Ann").contains(STINGER));
        }
    }
}
