/*
 * Tests that the waves leaderboard keeps one best run per player and ranks the entries. The test
 * also saves the board and reloads it from the shared config file, then restores that file's
 * earlier contents or deletes it.
 */
package com.admin.warfronts.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.admin.warfronts.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class WavesLeaderboardTest {

    /**
     * Formats the top n entries as "name wave/kills" in ranked order.
     */
    private static List<String> ranking(WavesLeaderboard board, int n) {
        return board.top(n).stream().map(e -> e.name + " " + e.bestWave + "/" + e.bestKills).toList();
    }

    @Test
    void keepsEachPlayersBestRunRanksAndReloads() throws Exception {
        Path file = TestGame.GAME_DIR.resolve("config/warfronts/leaderboard_waves.json");
        // Keeps the existing file bytes, or null if there is no file, so finally can restore or
        // delete it.
        byte[] saved = Files.exists(file) ? Files.readAllBytes(file) : null;
        try {
            UUID ann = UUID.randomUUID(), bob = UUID.randomUUID(), cy = UUID.randomUUID();
            WavesLeaderboard board = new WavesLeaderboard();
            // Ann's best ends as 3/12: a later 2/50 does not replace 3/10 because its wave is
            // lower, 3/12 replaces it with more kills at the same wave, and 3/11 does not beat
            // 3/12.
            board.record(ann, "Ann", 3, 10);
            board.record(ann, "Ann", 2, 50);
            board.record(ann, "Ann", 3, 12);
            board.record(ann, "Ann", 3, 11);
            board.record(bob, "Bob", 5, 1);
            // Recording the same run for Cy twice still gives a single entry.
            board.record(cy, "Cy", 3, 11);
            board.record(cy, "Cy", 3, 11);
            // Entries rank by wave first and kills second, so Bob's 5/1 comes before Ann's 3/12,
            // which comes before Cy's 3/11.
            assertEquals(List.of("Bob 5/1", "Ann 3/12", "Cy 3/11"), ranking(board, 10));
            assertEquals(List.of("Bob 5/1", "Ann 3/12"), ranking(board, 2));

            board.save();
            // loadOrCreate reads back the file that save just wrote.
            assertEquals(ranking(board, 10), ranking(WavesLeaderboard.loadOrCreate(), 10));
        } finally {
            if (saved != null) Files.write(file, saved);
            else Files.deleteIfExists(file);
        }
    }
}
