/*
 * Exercises the ops screen and the C2SRunCommand path behind its Run button: picking a game,
 * filling a command template, editing the text box, and the server's checks on each command sent.
 * Those checks reject empty text, commands outside warfronts, and players below OP level 2.
 * Redeploy and gui are still accepted from a non-op.
 */
package com.admin.warfronts.client;

import static com.admin.warfronts.client.ClientView.drawn;
import static com.admin.warfronts.client.ClientView.last;
import static com.admin.warfronts.client.ClientView.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.admin.warfronts.Duel;
import com.admin.warfronts.TestGame;
import com.admin.warfronts.client.ui.LobbyScreen;
import com.admin.warfronts.client.ui.OpsScreen;
import com.admin.warfronts.network.C2SRunCommand;
import com.admin.warfronts.network.NetworkHandler;
import com.admin.warfronts.runtime.GameManager;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class OpsScreenTest {

    /**
     * Thirty copies of the key 259 action, run after focusing the box so that the following Run
     * sees no text.
     */
    private static final String[] CLEAR_BOX = Collections.nCopies(30, "key 259").toArray(String[]::new);

    @Test
    void opsScreenFillsTemplatesAndRunsTheBox() {
        try (Duel d = new Duel("cl16a", "conquest", "Oli16")) {
            TestGame.run("/warfronts game create cl16b tdm", "/warfronts gui ops");
            assertInstanceOf(OpsScreen.class, screen());
            // Clicks > until cl16a is the selected game. The loop is capped at the number of game
            // ids, so a game that never comes up ends the loop instead of spinning.
            for (int i = 0; i < GameManager.get().listGameIds().size() && !drawn().contains("Selected game: cl16a"); i++) {
                TestGame.run("click >");
            }
            TestGame.run("click Start");
            assertTrue(drawn().contains("warfronts game start cl16a"));
            TestGame.run("click Run");
            assertEquals("Started match cl16a", last("Oli16"));
            assertNotNull(GameManager.get().getMatch("cl16a"));
            // Moving off cl16a and back with < leaves it selected for the later Start click.
            TestGame.run("click >");
            assertFalse(drawn().contains("Selected game: cl16a"));
            TestGame.run("click <");

            TestGame.run("click 100 45");
            TestGame.run(CLEAR_BOX);
            TestGame.run("click Run");
            assertEquals("Command is empty", last("Oli16"));
            TestGame.run("click 100 45", "type say hi", "click Run");
            assertEquals("Only warfronts commands are allowed", last("Oli16"));
            TestGame.run("click 100 45", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259",
                    "type warfronts game stop cl16a", "click Run");
            assertEquals("Stopped match cl16a", last("Oli16"));
            assertNull(GameManager.get().getMatch("cl16a"));

            // Permission is checked again when Run is pressed, so the open screen does not keep
            // the earlier level.
            TestGame.player("Oli16").setPermissionLevel(0); // de-opped while the screen is open
            TestGame.run("click Start", "click Run");
            assertEquals("Requires OP level 2+", last("Oli16"));
            assertNull(GameManager.get().getMatch("cl16a"));
            TestGame.run("click 100 45", "key 256"); // Escape leaves even from the focused box
            assertNull(screen());
        }
    }

    @Test
    void nonOpsMayOnlyRedeployLeaveOrOpenTheLobby() {
        // There is no Duel here, so the finally block quits Pip16 itself.
        try {
            TestGame.run("join Pip16", "as Pip16");
            run("warfronts game start cl16x");
            assertEquals("Requires OP level 2+", last("Pip16"));
            // A word that only starts with redeploy is not treated as the redeploy command that
            // non-ops may run.
            run("warfronts redeployx");
            assertEquals("Requires OP level 2+", last("Pip16"));
            // A leading slash is accepted: the command passes the permission check and fails only
            // because Pip16 is in no match.
            run("/warfronts redeploy");
            assertEquals("Not in a match", last("Pip16"));
            // Surrounding spaces do not stop gui from being recognised.
            run("  warfronts gui ");
            assertInstanceOf(LobbyScreen.class, screen());

            TestGame.player("Pip16").setPermissionLevel(2);
            run("warfronts game start cl16x");
            // At level 2 the same command gets past the permission check and reaches the
            // missing-config error.
            assertEquals("No such game config: cl16x", last("Pip16"));
        } finally {
            TestGame.run("quit Pip16");
        }
    }

    /** The keyboard's client sends the command as the ops screen's Run does. */
    private static void run(String command) {
        // Goes straight over the network without any screen in between, so only the server's
        // checks decide the reply.
        NetworkHandler.sendToServer(new C2SRunCommand(command));
    }
}
