/*
 * Holds server-wide settings as public fields that JsonIO reads from and writes to common.json in
 * the warfronts config folder. loadOrCreate fills one static instance: it reads the file if it
 * exists, and otherwise writes the defaults to it. get returns that shared instance, and save
 * writes it back to the same path.
 */
package com.admin.warfronts.config;

import com.admin.warfronts.WarfrontsMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CommonConfig {

    public int defaultRespawnTimeSeconds = 5;

    public int deathTicketCost = 1;

    public double spawnUnsafeRadius = 32.0;

    public boolean allowNeutralSpawns = true;


    public boolean clearInventoryOnJoin = true;
    public boolean clearInventoryOnLeave = true;


    public boolean friendlyFire = false;


    public boolean matchAdventureMode = true;


    public double medkitHealAmount = 20.0;


    public boolean ammoBoxIncludeMinecraftItems = false;

    public List<String> ammoBoxKeywords = new ArrayList<>(Arrays.asList(
            "magazine",
            "bullet",
            "shell",
            "rocket",
            "charge"
    ));


    public int wavesMaxPlayers = 4;

    public int wavesCashPerKill = 10;

    public boolean wavesLeaderboardEnabled = false;


    public boolean scoreboardEnabled = true;


    public boolean defaultArmorEnabled = false;
    public boolean defaultArmorOverwrite = false;


    public String defaultArmorHelmet = "";
    public String defaultArmorChestplate = "";
    public String defaultArmorLeggings = "";
    public String defaultArmorBoots = "";


    public boolean contestedPausesProgress = true;

    public boolean decayToNeutralWhenContested = false;

    public double decayPerSecondWhenContested = 0.05;


    public double bleedTicketsPerSecondPerPointDiff = 0.02;

    public int killScore = 100;
    public int captureScore = 200;


    public boolean enableVehicleIntegration = false;


    /**
     * Shared instance. It stays null until loadOrCreate or save runs, so get returns null before
     * either is called.
     */
    private static CommonConfig INSTANCE;

    public static CommonConfig get() {
        return INSTANCE;
    }

    public static void loadOrCreate() {
        Path p = WarfrontsPaths.commonConfigPath();
        try {
            if (Files.exists(p)) {
                INSTANCE = JsonIO.read(p, CommonConfig.class);
                // If the read yields null, defaults are used so the instance is never left unset.
                if (INSTANCE == null) INSTANCE = new CommonConfig();
            } else {
                INSTANCE = new CommonConfig();
                // On the first run the defaults are written out, so later loads read the file
                // instead of rebuilding.
                JsonIO.write(p, INSTANCE);
            }
        } catch (IOException e) {
            // A failed read or write leaves defaults in memory, and the file on disk is not
            // rewritten here.
            WarfrontsMod.LOGGER.error("Failed to load CommonConfig; using defaults", e);
            INSTANCE = new CommonConfig();
        }
    }

    public static void save() throws IOException {
        // If save runs before loadOrCreate, the defaults are written instead of an empty instance.
        if (INSTANCE == null) INSTANCE = new CommonConfig();
        JsonIO.write(WarfrontsPaths.commonConfigPath(), INSTANCE);
    }
}
