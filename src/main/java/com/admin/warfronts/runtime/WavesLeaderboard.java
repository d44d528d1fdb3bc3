/*
 * Keeps one entry per player with that player's best WAVES result and stores the list as JSON
 * through JsonIO. loadOrCreate reads the file, or starts empty when the file is absent, unreadable
 * or has a null list. record changes entries in memory only, and save writes the whole object
 * back, so a result is kept only once save is called. top returns a sorted copy; the stored list
 * stays in insertion order.
 */
package com.admin.warfronts.runtime;

import com.admin.warfronts.WarfrontsMod;
import com.admin.warfronts.config.JsonIO;
import com.admin.warfronts.config.WarfrontsPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Best WAVES run per player, stored in leaderboard_waves.json.
 */
public final class WavesLeaderboard {

    public static final class Entry {
        /** Player UUID as text. */
        public String playerId;
        public String name;
        public int bestWave;
        public int bestKills;

        public Entry() {}

        public Entry(String playerId, String name, int bestWave, int bestKills) {
            this.playerId = playerId;
            this.name = name;
            this.bestWave = bestWave;
            this.bestKills = bestKills;
        }
    }

    /**
     * Ranks by wave, highest first, and breaks ties by kills, highest first. For example, (wave 5,
     * 12 kills) comes before (5, 3), which comes before (4, 40).
     */
    private static final Comparator<Entry> BEST_FIRST = Comparator
            .comparingInt((Entry e) -> e.bestWave).reversed()
            .thenComparing(Comparator.comparingInt((Entry e) -> e.bestKills).reversed());

    /**
     * This list is the only field written to the JSON file. An entry is added on a player's first
     * record and is never removed.
     */
    private List<Entry> entries = new ArrayList<>();

    public static WavesLeaderboard loadOrCreate() {
        Path p = WarfrontsPaths.wavesLeaderboardPath();
        WavesLeaderboard board = null;
        try {
            if (Files.exists(p)) {
                board = JsonIO.read(p, WavesLeaderboard.class);
            }
        } catch (IOException | RuntimeException e) {
            WarfrontsMod.LOGGER.error("Failed to load waves leaderboard; starting empty", e);
            board = null;
        }
        // A null board comes from an empty file, since JsonIO.read returns null then. A file with
        // no "entries" value leaves the list null; both cases fall back to an empty board.
        if (board == null || board.entries == null) board = new WavesLeaderboard();
        return board;
    }

    /** Records a run; keeps the player's best (higher wave, or same wave with more kills). */
    public void record(UUID playerId, String name, int waves, int kills) {
        if (playerId == null) return;
        String id = playerId.toString();
        // A blank name is stored as null on the first record. On later records a blank name never
        // overwrites a known name.
        boolean hasName = name != null && !name.isBlank();

        Entry e = find(entries, id);
        if (e == null) {
            entries.add(new Entry(id, hasName ? name : null, waves, kills));
            return;
        }

        // Only a better run replaces the stored pair. With stored (5, 12), a run of (5, 20) or (6,
        // 0) replaces it, while (5, 12) or (4, 99) does not.
        if (isBetter(waves, kills, e)) {
            e.bestWave = waves;
            e.bestKills = kills;
        }
        // The name is updated even when the run is not better, so the latest non-blank name wins.
        if (hasName) e.name = name;
    }

    public void save() {
        try {
            JsonIO.write(WarfrontsPaths.wavesLeaderboardPath(), this);
        } catch (IOException e) {
            WarfrontsMod.LOGGER.error("Failed to save waves leaderboard", e);
        }
    }

    /** At most n entries, best wave first, then most kills. */
    public List<Entry> top(int n) {
        if (n <= 0) return new ArrayList<>();
        List<Entry> sorted = new ArrayList<>(entries);
        sorted.sort(BEST_FIRST);
        // The sublist is copied, so the caller gets a list of its own rather than a view into the
        // sorted list.
        if (sorted.size() > n) return new ArrayList<>(sorted.subList(0, n));
        return sorted;
    }

    private static boolean isBetter(int waves, int kills, Entry current) {
        if (waves != current.bestWave) return waves > current.bestWave;
        return kills > current.bestKills;
    }

    private static Entry find(List<Entry> list, String playerId) {
        for (Entry e : list) {
            // Ids are compared ignoring case, and null entries or null ids read from the file are
            // skipped.
            if (e != null && e.playerId != null && e.playerId.equalsIgnoreCase(playerId)) return e;
        }
        return null;
    }
}
