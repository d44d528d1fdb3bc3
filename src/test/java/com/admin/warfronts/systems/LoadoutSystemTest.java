/*
 * Tests per-game loadouts and item SNBT handling. Loadout commands build a game kit from the
 * hotbar and add allowed, default and granted items, and deploying must then give that kit rather
 * than the general one. The general allowed list must be unchanged for other game ids. A second
 * test round-trips a stack through SNBT and checks that broken SNBT gives the empty stack.
 */
package com.admin.warfronts.systems;

import static com.admin.warfronts.TestGame.printed;
import static com.admin.warfronts.TestGame.received;
import static com.admin.warfronts.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.admin.warfronts.Duel;
import com.admin.warfronts.config.ClassType;
import com.admin.warfronts.config.WarfrontsPaths;
import com.admin.warfronts.runtime.GameManager;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class LoadoutSystemTest {

    @Test
    void gameKitFromHotbarIsDeployedInsteadOfTheGeneralOne() throws Exception {
        try (Duel d = new Duel("ld3", "tdm", "Lou")) {
            // An empty hand is refused, and "sword" is not a valid category.
            run("slot 0 empty", "/warfronts loadout add game ld3 assault main",
                    "slot 0 minecraft:bow", "/warfronts loadout add game ld3 assault sword");
            assertTrue(received("Lou").containsAll(List.of("Hold an item in your main hand first",
                    "Unknown category. Use MAIN/SIDE/GADGET/BONUS/FOOD")), received("Lou").toString());
            // The loadouts file on disk already contains a spyglass entry at this point.
            assertTrue(Files.readString(WarfrontsPaths.loadoutsPath()).contains("minecraft:spyglass"));

            // setkit takes hotbar slots 0 to 3 and 7 as the game kit. The crossbow is then added
            // as main entry 1 and made the default, and an arrow is granted on that entry.
            run("slot 1 minecraft:shield", "slot 2 minecraft:spyglass", "slot 3 minecraft:torch", "slot 7 minecraft:bread",
                    "/warfronts loadout setkit game ld3 assault", "slot 0 minecraft:crossbow",
                    "/warfronts loadout add game ld3 assault main", "/warfronts loadout default game ld3 assault main 1",
                    "slot 0 minecraft:arrow", "/warfronts loadout grant game ld3 add assault main 1");
            // The listing shows two main items, the kit's empty-hand entry and the crossbow, plus
            // one item in each other category.
            assertTrue(printed("/warfronts loadout list game ld3").contains("- ASSAULT main=2 side=1 gadget=1 bonus=1 food=1"));

            d.start().deploy("Lou", "red");
            // The deployed hotbar has the default crossbow in slot 0 and the kit items in their
            // slots, and the arrow grant lands in slot 8.
            assertTrue(printed("status").contains("hotbar 0=1 minecraft:crossbow 1=1 minecraft:shield 2=1 minecraft:spyglass"
                    + " 3=1 minecraft:torch 7=1 minecraft:bread 8=1 minecraft:arrow"));
            LoadoutSystem loadouts = GameManager.get().loadouts();
            String general = loadouts.getAllowedSnbt(null, ClassType.ASSAULT, LoadoutSystem.Category.MAIN, -1);
            // A null game id and an unknown game id both resolve to the same general list, and
            // that list does not contain the game's crossbow.
            assertEquals(general, loadouts.getAllowedSnbt("ld3none", ClassType.ASSAULT, LoadoutSystem.Category.MAIN, -1));
            assertFalse(general.contains("crossbow"), general);
        }
    }

    @Test
    void stacksRoundTripThroughSnbtAndBadSnbtIsEmpty() {
        ItemStack stack = LoadoutSystem.deserializeStackSafe("{id:\"minecraft:iron_sword\",Count:2b,tag:{Damage:3}}");
        ItemStack back = LoadoutSystem.deserializeStackSafe(LoadoutSystem.serializeStack(stack));
        // The round trip must keep the item, its tags and the count of 2.
        assertTrue(back.sameItemSameTags(stack) && back.getCount() == 2, back.toString());
        // Truncated SNBT gives the shared empty stack constant, checked by identity, instead of
        // throwing.
        assertSame(ItemStack.f_41583_, LoadoutSystem.deserializeStackSafe("{id:\"minecraft:iron_sword\",Count:"));
    }
}
