/*
 * Checks that setup commands write the game JSON under the game directory: game create and set,
 * spawn and point add, set and remove, and the util reports. Each test issues commands as a
 * player, reads the saved file back through JsonIO, and compares its fields along with the chat
 * replies.
 */
package com.admin.warfronts.commands;

import static com.admin.warfronts.TestGame.printed;
import static com.admin.warfronts.TestGame.received;
import static com.admin.warfronts.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.admin.warfronts.Duel;
import com.admin.warfronts.TestGame;
import com.admin.warfronts.config.GameConfig;
import com.admin.warfronts.config.JsonIO;
import com.admin.warfronts.config.PointConfig;
import com.admin.warfronts.config.SpawnConfig;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class SetupCommandsTest {

    /**
     * Reads the file the commands wrote, so each check covers what was saved rather than what is
     * held in memory.
     */
    private static GameConfig saved(String id) throws IOException {
        return JsonIO.read(TestGame.GAME_DIR.resolve("config/warfronts/games/" + id + ".json"), GameConfig.class);
    }

    @Test
    void gameCreateAndSetWriteTheGameFile() throws IOException {
        try {
            // The invalid mode, unknown team, unknown game and non-op change are each refused with
            // a message. Tickets therefore stay at 150 after Sc1Bob's attempt.
            run("join Sc1Ann op", "join Sc1Bob", "as Sc1Ann",
                    "/warfronts game create sc1 bogus", "/warfronts game create sc1 conquest",
                    "/warfronts game set sc1 tickets 150", "/warfronts game set sc1 teamName RED Red Army",
                    "/warfronts game set sc1 teamName GREEN Greens", "/warfronts game set sc1nope tickets 5",
                    "tp 10 60 20", "/warfronts game set sc1 corner1", "tp -10 80 -20", "/warfronts game set sc1 corner2",
                    "/warfronts game set sc1 boundsCorners", "as Sc1Bob", "/warfronts game set sc1 tickets 5");
            assertTrue(received("Sc1Ann").containsAll(List.of("Unknown mode. Use CONQUEST, TDM, or WAVES",
                    "Created game sc1 (CONQUEST)", "Updated tickets for sc1 to 150",
                    "Renamed team RED to \"Red Army\" in sc1", "Unknown teamId: GREEN", "No such game config: sc1nope")));
            assertTrue(received("Sc1Bob").contains("Requires OP level 2+"));

            GameConfig cfg = saved("sc1");
            assertEquals(GameConfig.Mode.CONQUEST, cfg.mode);
            assertEquals(150, cfg.startTickets);
            // GREEN was refused, so only the two default teams remain.
            assertEquals(List.of("RED", "BLUE"), cfg.teams.stream().map(t -> t.teamId).toList());
            assertEquals("Red Army", cfg.teams.get(0).displayName);
            GameConfig.BattlefieldConfig b = cfg.battlefield;
            assertTrue(b.enabled);
            assertEquals("minecraft:overworld", b.dimension);
            // Corners 10 60 20 and -10 80 -20 are sorted per axis: the minimum takes -10, 60, -20
            // and the maximum 10, 80, 20.
            assertEquals(List.of(-10.0, 60.0, -20.0, 10.0, 80.0, 20.0), List.of(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ));
        } finally {
            run("quit Sc1Ann", "quit Sc1Bob");
        }
    }

    @Test
    void spawnsAndPointsAreAddedWhereThePlayerStands() throws IOException {
        try {
            // Sc2Ann stands in the nether at 5 70 -5, so the spawn takes that position and
            // dimension. The team red is stored as RED, and the rest of the line becomes the name
            // Alpha Base. Point bounds given with the_end move the point's dimension there.
            run("join Sc2Ann op", "as Sc2Ann", "/warfronts game create sc2 conquest",
                    "tp 5 70 -5 the_nether", "/warfronts spawn add sc2 base red Alpha Base",
                    "/warfronts point add sc2 mid 6 Middle Hill", "/warfronts point set sc2 mid captureTime 7",
                    "/warfronts point set sc2 mid bounds 0 60 0 4 64 4 the_end",
                    "/warfronts spawn list sc2", "/warfronts spawn remove sc2 nope");
            // The console has no position, so spawn add from it is refused and nothing is added.
            // printed captures the console's output.
            assertTrue(printed("console warfronts spawn add sc2 other BLUE").contains("console | Players only"));
            assertTrue(received("Sc2Ann").containsAll(List.of("Added spawn base to sc2 (RED)",
                    "- base (RED) @ minecraft:the_nether 5,70,-5", "Updated captureTime for mid to 7s", "No such spawn: nope")));

            GameConfig cfg = saved("sc2");
            assertEquals(1, cfg.spawns.size());
            SpawnConfig s = cfg.spawns.get(0);
            assertEquals(List.of("base", "RED", "Alpha Base", "minecraft:the_nether"), List.of(s.spawnId, s.teamId, s.name, s.dimension));
            assertEquals(List.of(5.0, 70.0, -5.0), List.of(s.x, s.y, s.z));
            PointConfig p = cfg.points.get(0);
            assertEquals(List.of("mid", "Middle Hill", "minecraft:the_end"), List.of(p.pointId, p.name, p.dimension));
            assertEquals(6.0, p.radius);
            assertEquals(7, p.captureTimeSeconds);
            // The bounds command switches the point to box bounds, storing 0 60 0 to 4 64 4.
            assertTrue(p.useBounds && p.maxX == 4 && p.minY == 60);

            run("/warfronts spawn remove sc2 base", "/warfronts point remove sc2 mid");
            // Removing both entries leaves the saved lists empty.
            assertTrue(saved("sc2").spawns.isEmpty() && saved("sc2").points.isEmpty());
        } finally {
            run("quit Sc2Ann");
        }
    }

    @Test
    void utilReportsTheHeldItemAndTheMatch() {
        // The bounds span x from -5 to 5, so 50 64 0 lies outside and gives the inside=false
        // report.
        try (Duel d = new Duel("sc3", "tdm", "Sc3Ann", "/warfronts game set sc3 bounds -5 0 -5 5 100 5").start()) {
            // Before deploying, the op is not a player of the match even though it has started.
            run("slot 0 empty", "/warfronts util held", "/warfronts util match",
                    "slot 0 minecraft:iron_sword", "/warfronts util held");
            assertTrue(received("Sc3Ann").containsAll(List.of("Hold an item in your main hand first", "Not in a match",
                    "Held item: minecraft:iron_sword [COPY ID]", "Held SNBT: [COPY SNBT]")));

            d.deploy("Sc3Ann", "red");
            run("/warfronts util match", "tp 50 64 0", "/warfronts util match");
            String bf = "Battlefield: enabled=true dim=minecraft:overworld  youDim=minecraft:overworld  sameDim=true  inside=";
            // No ticks have run since the start, so the phase is still LOBBY with the 200-tick
            // warmup ahead.
            assertTrue(received("Sc3Ann").containsAll(List.of("Match: sc3  mode=TDM  phase=LOBBY  ticks=0  warmup=200",
                    "You: dead=false  respawnTicksRemaining=0  deaths=0", bf + "true", bf + "false")));
        }
    }
}
