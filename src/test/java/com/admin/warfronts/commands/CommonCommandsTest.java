/*
 * Checks that default armour set from the held item is saved, survives a config reload, and is
 * worn by a player deployed into a match. The finally block puts the shared config back.
 */
package com.admin.warfronts.commands;

import static com.admin.warfronts.TestGame.config;
import static com.admin.warfronts.TestGame.printed;
import static com.admin.warfronts.TestGame.received;
import static com.admin.warfronts.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.admin.warfronts.Duel;
import com.admin.warfronts.config.CommonConfig;

import org.junit.jupiter.api.Test;

class CommonCommandsTest {

    @Test
    void savedDefaultArmourSurvivesReloadAndIsPutOnAtDeploy() {
        // The config is shared by every test in the JVM, so the original flag is kept for
        // restoring.
        boolean enabled = config().defaultArmorEnabled;
        try (Duel d = new Duel("ar11", "tdm", "Arm")) {
            // hat is rejected as an unknown slot. Reload then re-reads the config, so the checks
            // that follow show the helmet was saved.
            run("slot 0 minecraft:iron_helmet", "/warfronts common armor set hat held",
                    "/warfronts common armor set helmet held", "/warfronts common reload");
            assertTrue(received("Arm").contains("Unknown slot. Use helmet, chestplate, leggings, boots"));
            assertTrue(CommonConfig.get().defaultArmorEnabled);
            assertTrue(CommonConfig.get().defaultArmorHelmet.contains("minecraft:iron_helmet"));

            d.start().deploy("Arm", "red");
            assertTrue(printed("status").contains("armor head=minecraft:iron_helmet chest=- legs=- feet=-"));
        } finally {
            run("console warfronts common armor clear helmet", "console warfronts common armor enable " + enabled);
        }
    }
}
