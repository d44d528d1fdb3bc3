/*
 * Drives the lobby screen through the keyboard's client. It opens the screen with the gui command,
 * starts the match from the console, refreshes, checks the listed teams and joins one.
 */
package com.admin.warfronts.client;

import static com.admin.warfronts.client.ClientView.drawn;
import static com.admin.warfronts.client.ClientView.last;
import static com.admin.warfronts.client.ClientView.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.admin.warfronts.Duel;
import com.admin.warfronts.TestGame;
import com.admin.warfronts.client.ui.LobbyScreen;
import com.admin.warfronts.client.ui.RespawnScreen;
import com.admin.warfronts.runtime.GameManager;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;

class LobbyScreenTest {

    @Test
    void lobbyListsMatchesRefreshesAndJoins() {
        try (Duel d = new Duel("cl15", "conquest", "Lia15", "/warfronts game set cl15 teamName RED Red Army")) {
            TestGame.run("/warfronts gui");
            assertInstanceOf(LobbyScreen.class, screen());
            // Other tests in the same JVM may leave matches running, so the empty-list line is
            // expected only when no match is active at all.
            assertEquals(GameManager.get().activeMatches().isEmpty(), drawn().contains("No active matches."));

            TestGame.run("console warfronts game start cl15");
            Screen before = screen();
            TestGame.run("click Refresh");
            // Refresh builds a new screen instance rather than updating the open one.
            assertNotSame(before, screen());
            // The setup renamed RED, so it is listed as Red Army while BLUE keeps Blue, and the
            // phase reads LOBBY straight after the start.
            assertTrue(drawn().containsAll(List.of("cl15  [CONQUEST]  LOBBY", "Red Army  Tickets: 200  Score: 0",
                    "Blue  Tickets: 200  Score: 0", "Join Red Army", "Join Blue")));

            TestGame.run("click Join Red Army");
            assertInstanceOf(RespawnScreen.class, screen());
            // The reply names the team by its id, RED, not by its display name.
            assertEquals("Joined cl15 as RED", last("Lia15"));
        }
    }
}
