/*
 * Checks what the keyboard's client draws during a conquest match: the HUD header, tickets and
 * capture progress, enemy name tags hidden while team-mates' tags show, and hitboxes forced off
 * while the match runs.
 */
package com.admin.warfronts.client;

import static com.admin.warfronts.client.ClientView.hud;
import static com.admin.warfronts.client.ClientView.tagShown;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.admin.warfronts.Duel;
import com.admin.warfronts.TestGame;

import java.util.List;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

class OverlayTest {

    /** A started conquest game with a point at 50 64 0 taken in 2 s. */
    private static Duel startGame(String admin, String id) {
        // The op stands at 50 64 0 while adding the point, so the point, radius 5, sits there.
        return new Duel(id, "conquest", admin, "tp 50 64 0", "/warfronts point add " + id + " mid 5 Middle",
                "/warfronts point set " + id + " mid captureTime 2").start();
    }

    @Test
    void hudShowsTheMatchAndTheCaptureBar() {
        try (Duel d = startGame("Hal17", "cl17").deploy("Hal17", "red").running()) {
            assertTrue(hud().containsAll(List.of("Warfronts - CONQUEST (cl17)", "Red: 200   Blue: 200", "Middle:-")));
            // A 2 s capture time is 40 ticks. After 20 ticks RED stands at 50%, and the next 20
            // complete the capture.
            TestGame.run("tp 50 64 0", "tick 20");
            assertTrue(hud().containsAll(List.of("Middle", "Capturing: RED 50%")));
            TestGame.run("tick 20");
            assertTrue(hud().containsAll(List.of("Middle:RED", "Owned: RED")));
        }
    }

    @Test
    void enemyNameTagsHiddenAndHitboxesOffDuringTheMatch() {
        // Nia18 deploys last, so the actions that follow and the client view are hers, on RED with
        // Nat18 against Ned18.
        try (Duel d = startGame("Nia18", "cl18").deploy("Ned18", "blue").deploy("Nat18", "red").deploy("Nia18", "red")) {
            // 220 ticks passes the 200-tick warmup. Renaming RED afterwards does not change who
            // counts as a team-mate.
            TestGame.run("tick 220", "/warfronts game set cl18 teamName RED Crimson Guard");
            assertFalse(tagShown("Ned18"), "enemy");
            assertTrue(tagShown("Nat18"), "team-mate");
            // Hitboxes switched on must be found off again after one tick.
            TestGame.run("hitboxes", "tick");
            assertFalse(Minecraft.m_91087_().m_91290_().m_114377_(), "hitboxes switched off while RUNNING");

            TestGame.run("console warfronts game stop cl18");
            assertTrue(tagShown("Ned18") && tagShown("Nat18"), "all drawn after the match");
        }
    }
}
