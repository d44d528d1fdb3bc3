/*
 * Drives the respawn screen: the match header, the tactical map with a minimap image, class tabs
 * with their loadout lines, the spawn list, and the Deploy button's state through death, countdown
 * and refused requests. The second test checks that a spawn marked unsafe is refused while a safe
 * one exists and taken once it is the last. It also checks that with no spawn left, Deploy stays
 * unavailable.
 */
package com.admin.warfronts.client;

import static com.admin.warfronts.client.ClientView.drawn;
import static com.admin.warfronts.client.ClientView.last;
import static com.admin.warfronts.client.ClientView.screen;
import static com.admin.warfronts.client.ClientView.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.admin.warfronts.TestGame;
import com.admin.warfronts.client.ui.LobbyScreen;
import com.admin.warfronts.client.ui.RespawnScreen;
import com.admin.warfronts.config.ClassType;
import com.admin.warfronts.network.C2SSelectDeployment;
import com.admin.warfronts.network.NetworkHandler;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class RespawnScreenTest {

    @Test
    void respawnScreenShowsTheMatchAndDeploys() throws IOException {
        // A 16x16 image of one colour, written at the cl14 minimap path before the game is
        // created; the finally block deletes it.
        BufferedImage minimap = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 256; i++) minimap.setRGB(i % 16, i / 16, 0xFFFF00FF);
        Path png = TestGame.GAME_DIR.resolve("config/warfronts/minimaps/cl14.png");
        Files.createDirectories(png.getParent());
        ImageIO.write(minimap, "png", png.toFile());
        try {
            // Ana14 is op and is shown the respawn screen after joining RED. Only ASSAULT gets a
            // loadout, so the other classes have nothing to deploy with.
            TestGame.run("join Ana14 op", "as Ana14", "/warfronts game create cl14 conquest",
                    "tp 0 64 0", "/warfronts spawn add cl14 base RED Red Base",
                    "tp 200 64 0", "/warfronts spawn add cl14 blue BLUE",
                    "tp 60 64 60", "/warfronts point add cl14 mid 5 Middle",
                    // A game loadout: two ASSAULT mains (the second grants arrows), nothing for the other classes.
                    "slot 0 minecraft:iron_sword", "/warfronts loadout add game cl14 assault main",
                    "slot 0 minecraft:bow", "/warfronts loadout add game cl14 assault main",
                    "slot 0 minecraft:arrow", "/warfronts loadout grant game cl14 add assault main 1",
                    "slot 0 minecraft:crossbow", "/warfronts loadout add game cl14 assault side",
                    "slot 0 minecraft:golden_apple", "/warfronts loadout add game cl14 assault gadget",
                    "slot 0 minecraft:cooked_beef", "/warfronts loadout add game cl14 assault bonus",
                    "/warfronts game start cl14", "/warfronts game join cl14 red");
            assertInstanceOf(RespawnScreen.class, screen());
            // Middle is listed as unavailable because RED does not own it. Food and Ammo show none
            // for the first ASSAULT main.
            assertTrue(drawn().containsAll(List.of("Mode: CONQUEST", "Red: 200  Blue: 200  ", "TACTICAL MAP", "mi",
                    "ASSAULT", "ENGINEER", "SUPPORT", "RECON", "Main: Iron Sword", "Side: Crossbow", "Gadget: Golden Apple",
                    "Bonus: Cooked Beef", "Food: (none)", "Ammo: (none)", "Red Base", "Middle (unavailable)", "Ready")));
            // The centre of the 640x360 render lies on the map, so a pixel there that is high in
            // red and low in green shows the minimap was drawn.
            int mapPixel = ClientView.render().image().getRGB(320, 180);
            assertTrue((mapPixel >> 16 & 0xFF) > 150 && (mapPixel >> 8 & 0xFF) < 80, "minimap drawn on the map");

            TestGame.run("click ENGINEER");
            assertTrue(drawn().contains("Main: (none)"));
            // ENGINEER has no loadout, so the Deploy widget's f_93623_ flag is false.
            assertFalse(widget("Deploy").f_93623_, "no ENGINEER loadout to deploy with");
            // > moves ASSAULT to its second main, whose grant adds the arrow ammo. Escape is then
            // pressed to check that it does not close the screen.
            TestGame.run("click ASSAULT", "click >", "key 256");
            assertTrue(drawn().containsAll(List.of("Main: Bow", "Ammo: Arrow")));
            assertInstanceOf(RespawnScreen.class, screen(), "Escape leaves it open");

            TestGame.run("click Deploy");
            assertNull(screen());
            ServerPlayer ana = TestGame.player("Ana14");
            assertEquals(Items.f_42411_, ana.m_21205_().m_41720_());

            // 200 ticks ends the warmup, then 100 damage kills Ana14. The countdown starts at 5 s
            // and the chosen Bow main is kept.
            TestGame.run("tick 200", "damage Ana14 100");
            assertTrue(drawn().containsAll(List.of("Respawn in 5s", "Main: Bow")));
            assertFalse(widget("Deploy").f_93623_);
            // A client whose countdown ran ahead asks anyway: the server's reason is shown.
            NetworkHandler.sendToServer(new C2SSelectDeployment("cl14", ClassType.ASSAULT, "base", 1, 0, 0, 0, 0));
            // The refusal reason comes back from the server and is drawn on the open screen.
            assertTrue(drawn().contains("Respawn timer not finished"));
            // 100 ticks are the 5 s of countdown, after which Ready shows and Deploy is enabled
            // again.
            TestGame.run("tick 100");
            assertTrue(drawn().contains("Ready"));
            assertTrue(widget("Deploy").f_93623_);

            // Redeploy reopens the deploy screen, and Leave Match then returns the player to the
            // lobby screen.
            TestGame.run("click Redeploy");
            assertEquals("Opened deploy screen", last("Ana14"));
            TestGame.run("click Leave Match");
            assertTrue(TestGame.received("Ana14").contains("Left match"));
            assertInstanceOf(LobbyScreen.class, screen());
        } finally {
            // Runs even when an assertion fails, so the minimap file, the match and Ana14 are all
            // removed.
            Files.deleteIfExists(png);
            TestGame.run("console warfronts game stop cl14", "quit Ana14");
        }
    }

    @Test
    void unsafeSpawnIsOnlyTheLastResortAndNoSpawnNoDeploy() {
        try {
            // Sam14 deploys for BLUE and then stands at 0 64 10, ten blocks from the Near spawn at
            // 0 64 0, and Near is listed as unsafe. Far, at 0 64 300, is not.
            TestGame.run("join Sue14 op", "join Sam14", "as Sue14", "/warfronts game create cl14u conquest",
                    "tp 0 64 0", "/warfronts spawn add cl14u near RED Near",
                    "tp 0 64 300", "/warfronts spawn add cl14u far RED Far",
                    "tp 300 64 300", "/warfronts point add cl14u mid 5 Mid",
                    "tp 300 64 0", "/warfronts spawn add cl14u blue BLUE", "/warfronts game start cl14u",
                    "as Sam14", "/warfronts game join cl14u blue", "click Deploy", "tp 0 64 10",
                    "as Sue14", "/warfronts game join cl14u red");
            assertTrue(drawn().containsAll(List.of("Near (unsafe)", "Far", "Mid (unavailable)")));
            // Sent directly rather than through the screen's choice, so the reply shown is the
            // server's own refusal.
            NetworkHandler.sendToServer(new C2SSelectDeployment("cl14u", ClassType.ASSAULT, "near", 0, 0, 0, 0, 0));
            assertTrue(drawn().contains("Spawn unsafe"), "the server refuses it while a safe spawn is left");
            // Picking the unsafe Near row is ignored while Far is safe: Deploy goes to Far.
            TestGame.run("tick 20", "click 470 49", "click Deploy");
            ServerPlayer sue = TestGame.player("Sue14");
            // 300.5 matches Far, added at 0 64 300. After Far is removed, the value 0.5 matches
            // Near, added at 0 64 0.
            assertEquals(300.5, sue.m_20189_());

            // With Far gone the unsafe spawn is the only choice left, and is taken.
            TestGame.run("/warfronts spawn remove cl14u far", "/warfronts redeploy", "click Deploy");
            assertEquals(0.5, sue.m_20189_());

            // With no spawn left but a point RED does not own, there is nothing to deploy on.
            TestGame.run("/warfronts spawn remove cl14u near", "/warfronts redeploy", "click 470 49");
            assertTrue(drawn().contains("Mid (unavailable)"));
            assertFalse(widget("Deploy").f_93623_);
        } finally {
            TestGame.run("console warfronts game stop cl14u", "quit Sam14", "quit Sue14");
        }
    }
}
