package com.admin.warfronts.commands;

import static com.admin.warfronts.MatchScript.config;
import static com.admin.warfronts.MatchScript.create;
import static com.admin.warfronts.MatchScript.deploy;
import static com.admin.warfronts.MatchScript.end;
import static com.admin.warfronts.MatchScript.printed;
import static com.admin.warfronts.TestGame.received;
import static com.admin.warfronts.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.admin.warfronts.config.CommonConfig;

import org.junit.jupiter.api.Test;

class CommonCommandsTest {

    @Test
    void savedDefaultArmourSurvivesReloadAndIsPutOnAtDeploy() {
        boolean enabled = config().defaultArmorEnabled;
        try {
            run("join Arm op", "as Arm", "slot 0 minecraft:iron_helmet", "/warfronts common armor set hat held",
                    "/warfronts common armor set helmet held", "/warfronts common reload");
            assertTrue(received("Arm").contains("Unknown slot. Use helmet, chestplate, leggings, boots"));
            assertTrue(CommonConfig.get().defaultArmorEnabled);
            assertTrue(CommonConfig.get().defaultArmorHelmet.contains("minecraft:iron_helmet"));

            create("Arm", "ar11", "tdm");
            run("/warfronts game start ar11");
            deploy("Arm", "ar11", "red");
            assertTrue(printed("status").contains("armor head=minecraft:iron_helmet chest=- legs=- feet=-"));
        } finally {
            run("as Arm", "/warfronts common armor clear helmet", "/warfronts common armor enable " + enabled);
            end("ar11", "Arm");
        }
    }
}
