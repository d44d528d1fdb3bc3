/*
 * Tests the waves mode end to end, using a hand-written game file and a second game set up with
 * wave commands. Wave mobs are found in the "mobs" output by their game tag. The tests check that
 * waves spawn, that kills pay score and cash for the shop, that the run ends when all players are
 * down, and that the result reaches the leaderboard. They also check how the size, balance and
 * override settings change the mobs that spawn.
 */
package com.admin.warfronts.systems;

import static com.admin.warfronts.TestGame.config;
import static com.admin.warfronts.TestGame.player;
import static com.admin.warfronts.TestGame.printed;
import static com.admin.warfronts.TestGame.received;
import static com.admin.warfronts.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.admin.warfronts.Duel;
import com.admin.warfronts.config.CommonConfig;
import com.admin.warfronts.config.WarfrontsPaths;
import com.admin.warfronts.runtime.GameManager;
import com.admin.warfronts.runtime.PlayerMatchState;
import com.admin.warfronts.runtime.WavesLeaderboard;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class WaveSystemTest {

    /** The `mobs` lines of the wave mobs of a game. */
    private static List<String> waveMobs(String gameId) {
        // Keeps the "mobs" output lines whose tag names this game, so mobs from other games are
        // ignored.
        return printed("mobs").lines().filter(l -> l.contains("warfronts_game:\"" + gameId + "\"")).toList();
    }

    private static void killAll(List<String> mobs) {
        // The second space-separated token of each line is passed to attack as the target, with
        // 1000 damage so that every mob dies.
        for (String mob : mobs) run("attack " + mob.split(" ")[1] + " 1000");
    }

    @Test
    void wavesSpawnPayForKillsAndEndWhenAllPlayersAreDown() throws Exception {
        CommonConfig cfg = config();
        boolean leaderboard = cfg.wavesLeaderboardEnabled;
        // The game is written straight to its file: two teams, a spawn for each, and a shop
        // offering 16 arrows for 50 cash. The doubled backslashes keep the escaped quotes inside
        // the text block.
        Files.writeString(WarfrontsPaths.gamePath("wv8"), """
                {"id": "wv8", "mode": "WAVES",
                 "teams": [{"teamId": "RED", "displayName": "Red"}, {"teamId": "BLUE", "displayName": "Blue"}],
                 "spawns": [{"spawnId": "r", "teamId": "RED", "y": 64}, {"spawnId": "b", "teamId": "BLUE", "x": 100, "y": 64}],
                 "waves": {"shop": [{"id": "ammo", "item": "{id:\\"minecraft:arrow\\",Count:16b}", "cost": 50}]}}
                """);
        try {
            cfg.wavesLeaderboardEnabled = false;
            // In order: an unknown entity type is rejected, zombies are added with a wave size of
            // 2 spawning for BLUE, and the leaderboard query is refused. Wes then joins RED,
            // deploys, waits 200 ticks for wave 1 and fails to buy with no cash.
            run("join Wes op", "as Wes", "/warfronts game start wv8", "/warfronts wave add wv8 nope",
                    "/warfronts wave add wv8 minecraft:zombie", "/warfronts wave set wv8 size 2", "/warfronts wave enable wv8 BLUE",
                    "/warfronts wave leaderboard", "/warfronts game join wv8 red", "click Deploy", "tick 200",
                    "/warfronts shop buy ammo");
            assertTrue(received("Wes").containsAll(List.of("Unknown entity type: minecraft:nope",
                    "Leaderboard is disabled (common.json: wavesLeaderboardEnabled=false)", "[action bar] Wave 1",
                    "Not enough cash (0 / 50)")), received("Wes").toString());
            // Adding the zombie is saved to the game file.
            assertTrue(Files.readString(WarfrontsPaths.gamePath("wv8")).contains("minecraft:zombie"));
            List<String> mobs = waveMobs("wv8");
            assertEquals(2, mobs.size(), mobs.toString());
            // The wave size of 2 gives two mobs, each tagged with wave 1.
            assertTrue(mobs.get(0).contains("minecraft:zombie") && mobs.get(0).contains("warfronts_wave:1b"), mobs.get(0));

            killAll(mobs);
            PlayerMatchState ps = GameManager.get().getMatch("wv8").getPlayerState(player("Wes").m_20148_());
            // Each kill pays killScore and wavesCashPerKill, so two kills pay twice each.
            assertEquals(List.of(2, 2 * cfg.killScore, 2 * cfg.wavesCashPerKill), List.of(ps.kills, ps.score, ps.cash));
            run("tick 20");
            assertTrue(received("Wes").contains("[action bar] Wave cleared. Next wave soon..."));
            assertTrue(received("Wes").contains("Shop (Wave 1)  Cash: $" + ps.cash));
            // Cash is set to 50 and every main inventory slot is filled with a full stack, so the
            // purchase can fail only for lack of space.
            ps.cash = 50;
            List<ItemStack> slots = player("Wes").m_150109_().f_35974_;
            for (int i = 0; i < slots.size(); i++) slots.set(i, new ItemStack(Items.f_42000_, 64));
            run("/warfronts shop buy ammo");
            // The failed purchase reports a full inventory and charges nothing.
            assertTrue(received("Wes").contains("Inventory full") && ps.cash == 50, received("Wes").toString());
            slots.set(0, ItemStack.f_41583_);
            // With slot 0 free, the purchase goes through and cash drops from 50 to 0.
            run("/warfronts shop buy ammo");
            assertEquals(0, ps.cash);

            cfg.wavesLeaderboardEnabled = true;
            // Wes is the only player, so his death ends the run after 1 of 100 waves. The
            // leaderboard, now enabled, records wave 1 with 2 kills.
            run("damage Wes 100", "tick 20", "/warfronts wave leaderboard");
            assertTrue(received("Wes").contains("All players are down. Waves survived: 1/100"));
            assertTrue(received("Wes").stream().anyMatch(m -> m.endsWith("  Wes  -  Wave 1/100  (Kills: 2)")));
            assertTrue(WavesLeaderboard.loadOrCreate().top(50).stream()
                    .anyMatch(e -> "Wes".equals(e.name) && e.bestWave == 1 && e.bestKills == 2));
        } finally {
            cfg.wavesLeaderboardEnabled = leaderboard;
            // This game is not managed by a Duel, so it is stopped from the console and Wes is
            // disconnected here.
            run("console warfronts game stop wv8", "quit Wes");
        }
    }

    @Test
    void waveBalanceAndOverridesScaleSpawnedMobs() {
        try (Duel d = new Duel("ws9", "waves", "Walt").start()) {
            // The wave settings are: zombie given without a namespace, size 1 growing by 2 per
            // wave up to 2, intervals of 1, balance values for health per wave and base damage,
            // and an override for wave 1.
            run("/warfronts wave add ws9 zombie", "/warfronts wave set ws9 spawnTeam BLUE",
                    "/warfronts wave set ws9 size 1", "/warfronts wave set ws9 sizePerWave 2", "/warfronts wave set ws9 maxWaveSize 2",
                    "/warfronts wave set ws9 interval 1", "/warfronts wave set ws9 minInterval 1",
                    "/warfronts wave set ws9 balance healthPerWave 1", "/warfronts wave set ws9 balance damageBase 2",
                    "/warfronts wave set ws9 waveOverride 1 0.5 1 2", "/warfronts wave enable ws9 BLUE");
            d.deploy("Walt", "red").running();
            List<String> first = waveMobs("ws9");
            assertEquals(1, first.size());
            // The wave 1 mob shows the stats produced by the wave 1 override and the balance
            // settings.
            assertTrue(first.get(0).contains("health 10.0/10.0 attack 3.00 speed 0.46"), first.get(0));

            killAll(first);
            // Forty ticks give the next wave time to spawn after the first is cleared.
            run("tick 40");
            List<String> second = waveMobs("ws9");
            // 1 plus 2 per wave would give 3, but maxWaveSize caps the second wave at 2.
            assertEquals(2, second.size());
            // The wave 2 mobs show different stats from wave 1, so the wave 1 override is not
            // applied to them.
            for (String mob : second) assertTrue(mob.contains("health 40.0/40.0 attack 6.00 speed 0.23"), mob);
            killAll(second);
        }
    }
}
