/*
 * Holds the latest match state sent by the server in static volatile fields, which apply replaces
 * as a whole. The HUD, nametag and tick hooks read these fields. lastUpdateMs records when data
 * last arrived, and readers treat anything five seconds old or more as stale, so the state lapses
 * on its own when updates stop. clear resets everything at once.
 */
package com.admin.warfronts.client;

import com.admin.warfronts.network.S2CMatchStateUpdate;
import com.admin.warfronts.network.S2COpenRespawnUI;
import com.admin.warfronts.runtime.MatchPhase;

import java.util.ArrayList;
import java.util.List;

public final class ClientMatchState {

    private ClientMatchState() {
    }

    /**
     * Starting at 0 makes isFresh false until the first apply.
     */
    private static volatile long lastUpdateMs = 0L;

    private static volatile String gameId;
    private static volatile String playerTeamId;
    private static volatile String mode; // simple string
    private static volatile MatchPhase phase;

    private static volatile List<S2COpenRespawnUI.TeamInfo> teams = new ArrayList<>();
    private static volatile List<S2COpenRespawnUI.PointInfo> points = new ArrayList<>();

    public static void apply(S2CMatchStateUpdate msg) {
        if (msg == null) return;
        gameId = msg.gameId;
        playerTeamId = msg.playerTeamId;
        // A null mode becomes "" rather than null, so the HUD title leaves it out.
        mode = (msg.mode != null) ? msg.mode.name() : "";
        phase = msg.phase;

        // defensive copies
        teams = new ArrayList<>(msg.teams);
        points = new ArrayList<>(msg.points);

        lastUpdateMs = System.currentTimeMillis();
    }

    public static boolean isFresh() {
        // An update at t = 1000 ms stays fresh through t = 5999 ms and is stale from 6000 ms.
        return (System.currentTimeMillis() - lastUpdateMs) < 5000L;
    }

    public static boolean isMatchActive() {
        if (!isFresh()) return false;
        return phase != null && phase != MatchPhase.ENDED;
    }

    public static String gameId() {
        return gameId;
    }

    public static String playerTeamId() {
        return playerTeamId;
    }

    public static String mode() {
        return mode;
    }

    public static MatchPhase phase() {
        return phase;
    }

    public static List<S2COpenRespawnUI.TeamInfo> teams() {
        return teams;
    }

    public static List<S2COpenRespawnUI.PointInfo> points() {
        return points;
    }

    public static void clear() {
        lastUpdateMs = 0L;
        gameId = null;
        playerTeamId = null;
        mode = null;
        phase = null;
        teams = new ArrayList<>();
        points = new ArrayList<>();
    }
}
