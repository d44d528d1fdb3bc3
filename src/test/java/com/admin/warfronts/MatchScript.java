package com.admin.warfronts;

import com.admin.warfronts.config.CommonConfig;
import com.admin.warfronts.runtime.GameManager;
import com.admin.warfronts.runtime.PlayerMatchState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/** Host scripts shared by the match tests: what actions print, and a two-team game to deploy into. */
public final class MatchScript {
    private MatchScript() {}

    /** The live common config, once the game has booted. */
    public static CommonConfig config() {
        Objects.requireNonNull(TestGame.HOST);
        return CommonConfig.get();
    }

    /** Runs host actions and returns what they printed. */
    public static String printed(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            TestGame.run(lines);
        } finally {
            System.setOut(out);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** The op admin joins and creates game id with a RED spawn at 0 64 0 and a BLUE spawn at 100 64 0. */
    public static void create(String admin, String id, String mode) {
        TestGame.run("join " + admin + " op", "as " + admin, "/warfronts game create " + id + " " + mode,
                "tp 0 64 0", "/warfronts spawn add " + id + " r RED", "tp 100 64 0", "/warfronts spawn add " + id + " b BLUE");
    }

    /** The online player joins the match on a team and deploys from the respawn screen. */
    public static void deploy(String name, String id, String team) {
        TestGame.run("as " + name, "/warfronts game join " + id + " " + team, "click Deploy");
    }

    public static PlayerMatchState state(String id, String name) {
        return GameManager.get().getMatch(id).getPlayerState(TestGame.player(name).m_20148_());
    }

    /** Stops the match and disconnects the players. */
    public static void end(String id, String... players) {
        TestGame.run("console warfronts game stop " + id);
        for (String p : players) TestGame.run("quit " + p);
    }
}
