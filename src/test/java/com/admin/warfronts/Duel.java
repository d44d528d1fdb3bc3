package com.admin.warfronts;

import static com.admin.warfronts.TestGame.player;
import static com.admin.warfronts.TestGame.run;

import com.admin.warfronts.runtime.GameManager;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.PlayerMatchState;

import java.util.ArrayList;
import java.util.List;

/** A game set up by an op: a RED spawn "r" at 0 64 0, a BLUE spawn "b" at 100 64 0; closing stops it and quits its players. */
public final class Duel implements AutoCloseable {
    public final String id;
    private final String op;
    public MatchInstance match;
    private final List<String> joined = new ArrayList<>();

    /** The op connects and creates the game; setup: host lines run after it is created and before the spawns are added. */
    public Duel(String id, String mode, String op, String... setup) {
        this.id = id;
        this.op = op;
        // The op has to be connected before any "as" line can act for them.
        join(op, true);
        run("as " + op, "/warfronts game create " + id + " " + mode);
        // Setup lines carry no "as" of their own, so they act as the op chosen just above.
        run(setup);
        // A spawn is added where the op stands, so each tp must come before its spawn add.
        run("as " + op, "tp 0 64 0", "/warfronts spawn add " + id + " r RED", "tp 100 64 0",
                "/warfronts spawn add " + id + " b BLUE");
    }

    /** The op starts the match. */
    public Duel start() {
        run("as " + op, "/warfronts game start " + id);
        // match stays null until start() has run, so state() fails before it.
        match = GameManager.get().getMatch(id);
        return this;
    }

    public void join(String name, boolean op) {
        run("join " + name + (op ? " op" : ""));
        joined.add(name);
    }

    /** The player (connecting first if offline) joins the match for a team and deploys from the respawn screen. */
    public Duel deploy(String name, String team) {
        // join records the name, so close() also quits players who connected here.
        if (player(name) == null) join(name, false);
        run("as " + name, "/warfronts game join " + id + " " + team, "click Deploy");
        return this;
    }

    /** Past the 10 s warmup. */
    public Duel running() {
        run("tick 200");
        return this;
    }

    public PlayerMatchState state(String name) {
        // Needs start() first and the player still connected.
        return match.getPlayerState(player(name).m_20148_());
    }

    @Override
    public void close() {
        // Stopped from the console, so this works even if the op has already quit.
        run("console warfronts game stop " + id);
        for (String name : joined) {
            // Skips names already quit, including a name recorded twice.
            if (player(name) != null) run("quit " + name);
        }
    }
}
