/*
 * Drives a TDM match through text commands to test the medkit and ammo box blocks. The medkit
 * heals by the configured amount, is limited to three uses and disappears after the last one. The
 * ammo box hands a living player only the granted items that match the keyword settings, and
 * spends a use only when it hands something out. Config values changed by the test are saved first
 * and restored in finally, because the config object is shared with other tests.
 */
package com.admin.warfronts.content;

import static com.admin.warfronts.TestGame.config;
import static com.admin.warfronts.TestGame.player;
import static com.admin.warfronts.TestGame.printed;
import static com.admin.warfronts.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.admin.warfronts.Duel;
import com.admin.warfronts.config.CommonConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class SupplyBlocksTest {

    /**
     * Both blocks are placed at y 64, z 5, so the medkit is read at x 5 and the ammo box at x 6.
     */
    private static BlockState block(int x) {
        return player("Meg").m_9236_().getBlockState(new BlockPos(x, 64, 5));
    }

    private static float health() {
        return player("Meg").m_21223_();
    }

    @Test
    void medkitHealsThreeTimesAndAmmoBoxHandsOutMatchingGrantsToTheLiving() {
        // The original values are kept so the finally block can put the shared config back even
        // when an assertion fails.
        CommonConfig cfg = config();
        double heal = cfg.medkitHealAmount;
        List<String> keywords = cfg.ammoBoxKeywords;
        boolean minecraftItems = cfg.ammoBoxIncludeMinecraftItems;
        cfg.medkitHealAmount = 6;
        cfg.ammoBoxKeywords = new ArrayList<>(List.of("spectral"));
        try (Duel d = new Duel("sb10", "tdm", "Meg")) {
            // Makes the iron sword an allowed main item for game sb10x, then grants both the
            // spectral arrow and the plain arrow on main entry 0.
            run("slot 0 minecraft:iron_sword", "/warfronts loadout add game sb10x assault main",
                    "slot 0 minecraft:spectral_arrow", "/warfronts loadout grant game sb10x add assault main 0",
                    "slot 0 minecraft:arrow", "/warfronts loadout grant game sb10x add assault main 0");
            d.start().deploy("Meg", "red").running();
            run("place warfronts:medkit 5 64 5", "place warfronts:ammo_box 6 64 5", "use 5 64 5");
            // Using the medkit at full health still leaves 3 uses, so a use is only spent when it
            // actually heals.
            assertEquals(3, block(5).m_61143_(MedkitBlock.USES));

            // With 20 health, 15 damage leaves 5, and one heal of 6 brings it to 11.
            run("damage Meg 15", "use 5 64 5");
            assertEquals(11.0f, health());
            run("use 5 64 5");
            assertEquals(17.0f, health());
            run("use 5 64 5");
            // The third heal goes from 17 to 20, not 23, so healing is capped at full health.
            assertEquals(20.0f, health());
            // That third heal spent the last use, and no block state is found at the medkit
            // position afterwards.
            assertNull(block(5));

            run("use 6 64 5");
            // Before the Minecraft-items flag is switched on, this use hands out nothing and the
            // count stays at 3.
            assertEquals(3, block(6).m_61143_(AmmoBoxBlock.USES));
            cfg.ammoBoxIncludeMinecraftItems = true;
            String status = printed("use 6 64 5", "status");
            // Only the spectral arrow matches the "spectral" keyword, so the plain arrow grant is
            // not handed out.
            assertTrue(status.contains("minecraft:spectral_arrow") && !status.contains("minecraft:arrow"), status);
            assertEquals(2, block(6).m_61143_(AmmoBoxBlock.USES));

            // A dead player gets nothing from the box, and the use count stays at 2.
            status = printed("damage Meg 100", "use 6 64 5", "status");
            assertFalse(status.contains("minecraft:spectral_arrow"), status);
            assertEquals(2, block(6).m_61143_(AmmoBoxBlock.USES));
        } finally {
            cfg.medkitHealAmount = heal;
            cfg.ammoBoxKeywords = keywords;
            cfg.ammoBoxIncludeMinecraftItems = minecraftItems;
            // Runs from the console to clear the grants added to main entry 0, so later tests see
            // that loadout without them.
            run("console warfronts loadout grant game sb10x clear assault main 0");
        }
    }
}
