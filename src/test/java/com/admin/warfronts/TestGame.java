package com.admin.warfronts;

import com.admin.warfronts.config.CommonConfig;
import com.admin.warfronts.example.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** The mod booted once per test JVM, as the example host boots it, in a game directory of its own. */
public final class TestGame {
    private TestGame() {}

    /**
     * Declared before HOST so the directory exists when the static initialiser boots the host.
     */
    public static final Path GAME_DIR = createGameDir();
    public static final ConsoleHost HOST = ConsoleHost.boot(GAME_DIR);

    private static Path createGameDir() {
        try {
            // A fresh directory per JVM, so config files from earlier runs are never read back.
            return Files.createTempDirectory("warfronts-test");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs host actions, one a line. */
    public static void run(String... lines) {
        for (String line : lines) HOST.run(line);
    }

    /** Runs host actions and returns what they printed. */
    public static String printed(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on, so everything printed is in buf before System.out is restored. Output
        // from any thread in the JVM is captured too.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            run(lines);
        } finally {
            // Restored even when an action throws, so later tests print normally.
            System.setOut(out);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** The live common config, once the game has booted. */
    public static CommonConfig config() {
        return CommonConfig.get();
    }

    public static ServerPlayer player(String name) {
        return HOST.player(name);
    }

    /** What a player has received so far (chat, action bar, sounds). */
    public static List<String> received(String name) {
        // The player must be connected, or this throws.
        return player(name).received();
    }
}
