/*
 * Keeps one mutable set of deploy choices per game id on the client, created on first request and
 * reused afterwards. A null id maps to the empty key.
 */
package com.admin.warfronts.client;

import com.admin.warfronts.config.ClassType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientDeployPlanningState {

    private static final Map<String, ClientDeployPlanningState> BY_GAME = new ConcurrentHashMap<>();

    public static ClientDeployPlanningState forGame(String gameId) {
        if (gameId == null) gameId = "";
        // Ids are lower-cased before lookup, so "Alpha" and "alpha" share one entry.
        String key = gameId.toLowerCase();
        return BY_GAME.computeIfAbsent(key, k -> new ClientDeployPlanningState());
    }

    public ClassType selectedClass = ClassType.ASSAULT;
    public String selectedSpawnId;
    /**
     * The index fields start at -1, and the selected class starts as ASSAULT.
     */
    public int mainIdx = -1;
    public int sideIdx = -1;
    public int gadgetIdx = -1;
    public int bonusIdx = -1;
    public int foodIdx = -1;

    private ClientDeployPlanningState() {}
}
