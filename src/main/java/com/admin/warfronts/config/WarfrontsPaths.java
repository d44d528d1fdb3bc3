/*
 * Resolves every Warfronts file location under a warfronts folder in Forge's config directory.
 * Each path is recomputed on every call. The id-based helpers add the id and an extension inside
 * the matching subfolder, and ensureBaseDirs creates the folders those helpers point into.
 */
package com.admin.warfronts.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public final class WarfrontsPaths {

    private WarfrontsPaths() {}


    public static Path baseDir() {
        return FMLPaths.CONFIGDIR.get().resolve("warfronts");
    }

    public static Path commonConfigPath() {
        return baseDir().resolve("common.json");
    }

    public static Path gamesDir() {
        return baseDir().resolve("games");
    }

    public static Path kitsDir() {
        return baseDir().resolve("kits");
    }

    public static Path minimapsDir() {
        return baseDir().resolve("minimaps");
    }


    public static Path loadoutsPath() {
        return baseDir().resolve("loadouts.json");
    }


    public static Path wavesLeaderboardPath() {
        return baseDir().resolve("leaderboard_waves.json");
    }

    /**
     * The id is appended as given, e.g. "alpha" resolves to games/alpha.json.
     */
    public static Path gamePath(String gameId) {
        return gamesDir().resolve(gameId + ".json");
    }

    public static Path kitPath(String kitId) {
        return kitsDir().resolve(kitId + ".json");
    }

    public static Path minimapPath(String gameId) {
        return minimapsDir().resolve(gameId + ".png");
    }

    /**
     * Creates the base folder and the games, kits and minimaps subfolders, and existing folders do
     * not cause an error. common.json and loadouts.json sit directly in the base folder. An
     * IOException is rethrown unchecked.
     */
    public static void ensureBaseDirs() {
        try {
            Files.createDirectories(baseDir());
            Files.createDirectories(gamesDir());
            Files.createDirectories(kitsDir());
            Files.createDirectories(minimapsDir());
        } catch (IOException e) {
            throw new RuntimeException("Failed to create Warfronts config folders", e);
        }
    }
}
