package com.admin.warfronts.client;

import static com.admin.warfronts.MatchScript.deploy;
import static com.admin.warfronts.client.ClientView.hud;
import static com.admin.warfronts.client.ClientView.tagShown;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.admin.warfronts.TestGame;

import java.util.List;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

class OverlayTest {

    /** Op admin creates a conquest game: RED spawn at 0 64 0, BLUE at 100 64 0, a point at 50 64 0 taken in 2 s. */
    private static void createGame(String admin, String id) {
        TestGame.run("join " + admin + " op", "as " + admin, "/warfronts game create " + id + " conquest",
                "tp 0 64 0", "/warfronts spawn add " + id + " r RED", "tp 100 64 0", "/warfronts spawn add " + id + " b BLUE",
                "tp 50 64 0", "/warfronts point add " + id + " mid 5 Middle", "/warfronts point set " + id + " mid captureTime 2",
                "/warfronts game start " + id);
    }

    @Test
    void hudShowsTheMatchAndTheCaptureBar() {
        try {
            createGame("Hal17", "cl17");
            deploy("Hal17", "cl17", "red");
            TestGame.run("tick 200");
            assertTrue(hud().containsAll(List.of("Warfronts - CONQUEST (cl17)", "Red: 200   Blue: 200", "Middle:-")));
            TestGame.run("tp 50 64 0", "tick 20");
            assertTrue(hud().containsAll(List.of("Middle", "Capturing: RED 50%")));
            TestGame.run("tick 20");
            assertTrue(hud().containsAll(List.of("Middle:RED", "Owned: RED")));
        } finally {
            TestGame.run("console warfronts game stop cl17", "quit Hal17");
        }
    }

    @Test
    void enemyNameTagsHiddenAndHitboxesOffDuringTheMatch() {
        try {
            createGame("Nia18", "cl18");
            TestGame.run("join Ned18", "join Nat18");
            deploy("Ned18", "cl18", "blue");
            deploy("Nat18", "cl18", "red");
            deploy("Nia18", "cl18", "red");
            TestGame.run("tick 220", "/warfronts game set cl18 teamName RED Crimson Guard");
            assertFalse(tagShown("Ned18"), "enemy");
            assertTrue(tagShown("Nat18"), "team-mate");
            TestGame.run("hitboxes", "tick");
            assertFalse(Minecraft.m_91087_().m_91290_().m_114377_(), "hitboxes switched off while RUNNING");

            TestGame.run("console warfronts game stop cl18");
            assertTrue(tagShown("Ned18") && tagShown("Nat18"), "all drawn after the match");
        } finally {
            TestGame.run("console warfronts game stop cl18", "quit Ned18", "quit Nat18", "quit Nia18");
        }
    }
}
