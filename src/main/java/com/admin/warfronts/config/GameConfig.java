/*
 * Describes one game: its mode, ticket, time and kill limits, teams, spawns, capture points, an
 * optional battlefield box and an optional waves block. normalize repairs an object after loading.
 * It replaces null lists with empty ones, then cascades into the battlefield, each point and the
 * waves block. The waves block fixes its own lists, puts lower bounds on its counters, and prunes
 * bad overrides and shop entries. The nested classes are plain data holders, and only their
 * normalize methods carry logic.
 */
package com.admin.warfronts.config;

import java.util.ArrayList;
import java.util.List;

public final class GameConfig {

    public enum Mode {
        CONQUEST,
        TDM,
        WAVES
    }

    public String id;

    public Mode mode = Mode.CONQUEST;

    public WavesConfig waves;

    public int startTickets = 200;

    public int timeLimitMinutes = 20;

    public int killLimit = 100;

    public BattlefieldConfig battlefield;

    public List<TeamConfig> teams = new ArrayList<>();
    public List<SpawnConfig> spawns = new ArrayList<>();
    public List<PointConfig> points = new ArrayList<>();


    /**
     * Lists are replaced first so the point loop and any caller can iterate without null checks.
     * Null entries inside points are skipped but stay in the list.
     */
    public void normalize() {
        if (teams == null) teams = new ArrayList<>();
        if (spawns == null) spawns = new ArrayList<>();
        if (points == null) points = new ArrayList<>();

        if (battlefield != null) battlefield.normalize();


        if (points != null) {
            for (var p : points) {
                if (p != null) p.normalizeBounds();
            }
        }

        if (waves != null) waves.normalize();
    }

    public static final class BattlefieldConfig {
        public boolean enabled = false;

        public String dimension = "minecraft:overworld";

        // Axis-aligned bounds
        public double minX;
        public double minY;
        public double minZ;
        public double maxX;
        public double maxY;
        public double maxZ;

        // Optional respawn camera position
        public boolean hasRespawnCamera = false;
        public double respawnCamX;
        public double respawnCamY;
        public double respawnCamZ;

        /**
         * Safe to call repeatedly. Afterwards the box is the same no matter which corner was
         * entered first.
         */
        public void normalize() {
            // normalize bounds so min <= max on every axis
            double lo = Math.min(minX, maxX);
            // For example, minX=50 and maxX=-10 become minX=-10 and maxX=50.
            double hi = Math.max(minX, maxX);
            minX = lo;
            maxX = hi;

            lo = Math.min(minY, maxY);
            hi = Math.max(minY, maxY);
            minY = lo;
            maxY = hi;

            lo = Math.min(minZ, maxZ);
            hi = Math.max(minZ, maxZ);
            minZ = lo;
            maxZ = hi;
        }

        /**
         * Returns the midpoint, e.g. minX=-10 and maxX=50 give 20.0. The sum is symmetric, so the
         * result is the same before or after normalize.
         */
        public double centerX() {
            return (minX + maxX) * 0.5;
        }

        public double centerY() {
            return (minY + maxY) * 0.5;
        }

        public double centerZ() {
            return (minZ + maxZ) * 0.5;
        }
    }

    public static final class TeamConfig {
        public String teamId;
        public String displayName;
        /**
         * 24-bit RGB value, white (0xFFFFFF) by default.
         */
        public int rgb = 0xFFFFFF;

        public TeamConfig() {}

        public TeamConfig(String teamId, String displayName, int rgb) {
            this.teamId = teamId;
            this.displayName = displayName;
            this.rgb = rgb;
        }
    }





    public static final class WavesConfig {

        public String spawnTeamId;

        public String spawnId;

        public List<String> spawnIds = new ArrayList<>();


        public int waveIntervalSeconds = 30;

        public int waveSize = 5;

        public int waveSizePerWave = 2;

        public int maxWaveSize = 40;

        public int intervalDeltaSecondsPerWave = 0;

        public int minIntervalSeconds = 5;


        public int maxAlive = 30;

        public List<String> entityTypes = new ArrayList<>();

        public ZombieBalance balance = new ZombieBalance();
        public List<WaveOverride> waveOverrides = new ArrayList<>();
        public List<ShopItem> shop = new ArrayList<>();

        public void normalize() {
            if (entityTypes == null) entityTypes = new ArrayList<>();
            if (balance == null) balance = new ZombieBalance();
            if (waveOverrides == null) waveOverrides = new ArrayList<>();
            if (spawnIds == null) spawnIds = new ArrayList<>();
            if (shop == null) shop = new ArrayList<>();

            // Null and blank ids are dropped, so every remaining entry is non-blank.
            spawnIds.removeIf(s -> s == null || s.isBlank());

            // Only lower bounds are applied: waveSize=0 becomes 1 and waveSizePerWave=-3 becomes
            // 0. Upper bounds and intervalDeltaSecondsPerWave are left as given, so nothing forces
            // maxWaveSize to be at least waveSize.
            waveIntervalSeconds = Math.max(1, waveIntervalSeconds);
            waveSize = Math.max(1, waveSize);
            waveSizePerWave = Math.max(0, waveSizePerWave);
            maxWaveSize = Math.max(1, maxWaveSize);
            minIntervalSeconds = Math.max(1, minIntervalSeconds);
            maxAlive = Math.max(1, maxAlive);

            balance.normalize();


            // Overrides must name wave 1 or later, and entries for wave 0 or below are discarded.
            // Several overrides for the same wave are all kept.
            waveOverrides.removeIf(o -> o == null || o.wave <= 0);


            // A shop entry needs a non-blank item and a positive cost. Each entry that remains
            // gets minWave raised to at least 1, e.g. 0 becomes 1.
            shop.removeIf(s -> s == null || s.item == null || s.item.isBlank() || s.cost <= 0);
            for (var s : shop) {
                if (s == null) continue;
                if (s.minWave < 1) s.minWave = 1;
            }
        }
    }

    public static final class ZombieBalance {
        public double healthBaseMult = 1.0;
        public double healthPerWave = 0.0;
        public double damageBaseMult = 1.0;
        public double damagePerWave = 0.0;
        public double speedBaseMult = 1.0;
        public double speedPerWave = 0.0;

        /**
         * Base multipliers are held to 0.1–100 and per-wave deltas to -10–10. For example,
         * healthBaseMult 0 becomes 0.1 and speedPerWave 15 becomes 10.
         */
        public void normalize() {
            healthBaseMult = clamp(healthBaseMult, 0.1, 100.0);
            damageBaseMult = clamp(damageBaseMult, 0.1, 100.0);
            speedBaseMult = clamp(speedBaseMult, 0.1, 100.0);

            healthPerWave = clamp(healthPerWave, -10.0, 10.0);
            damagePerWave = clamp(damagePerWave, -10.0, 10.0);
            speedPerWave = clamp(speedPerWave, -10.0, 10.0);
        }

        /**
         * Applies the upper bound first, then the lower one. A NaN input comes back as NaN.
         */
        private static double clamp(double v, double min, double max) {
            return Math.max(min, Math.min(max, v));
        }
    }

    /**
     * The multipliers are boxed so each can be null, meaning that stat is not set for the wave.
     */
    public static final class WaveOverride {
        public int wave = 1;
        public Double healthMult;
        public Double damageMult;
        public Double speedMult;
    }

    public static final class ShopItem {
        public String id;
        public String item;
        /**
         * Entries with a cost of 0 or less are removed by WavesConfig.normalize.
         */
        public int cost = 100;
        public int minWave = 1;
    }
}
