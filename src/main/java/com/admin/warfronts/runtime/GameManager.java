/*
 * Holds the server-wide registry of Warfronts games. It caches game configs read from JSON files,
 * tracks each running match by game id, and maps each player's UUID to the game they joined.
 * Configs come from loadGameConfig or createGame and reach startMatch, which validates them and
 * builds a MatchInstance. tickAll drives every match and stops any that reach ENDED. join and
 * leave keep playerToGame in step with each match's players, and stopMatch records WAVES results
 * to the shared leaderboard before dropping the match and its player mappings.
 */
package com.admin.warfronts.runtime;

import com.admin.warfronts.WarfrontsMod;
import com.admin.warfronts.config.GameConfig;
import com.admin.warfronts.config.JsonIO;
import com.admin.warfronts.config.WarfrontsPaths;
import com.admin.warfronts.network.NetworkHandler;
import com.admin.warfronts.systems.LoadoutSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class GameManager {

    /**
     * Created eagerly, so class loading also loads the loadout defaults and the waves leaderboard
     * through the constructor and the field initialiser below.
     */
    private static final GameManager INSTANCE = new GameManager();

    public static GameManager get() { return INSTANCE; }

    /**
     * Keyed by the exact gameId string. Nothing here evicts entries, so once an id is cached,
     * later changes to its JSON file are not read again.
     */
    private final Map<String, GameConfig> gameConfigs = new HashMap<>();

    private final Map<String, MatchInstance> matches = new HashMap<>(); // gameId -> match
    /**
     * Reverse index from player to gameId. A player maps to at most one game, because join calls
     * leave before adding the new mapping.
     */
    private final Map<UUID, String> playerToGame = new HashMap<>();

    private final LoadoutSystem loadoutSystem = new LoadoutSystem();
    private final WavesLeaderboard wavesLeaderboard = WavesLeaderboard.loadOrCreate();


    private GameManager() {
        loadoutSystem.loadOrCreateDefaults();
    }

    public LoadoutSystem loadouts() { return loadoutSystem; }

    public WavesLeaderboard wavesLeaderboard() { return wavesLeaderboard; }
// =========================
    // Lookups
    // =========================

    public Collection<MatchInstance> activeMatches() {
        return matches.values();
    }

    public MatchInstance getMatch(String gameId) {
        return matches.get(gameId);
    }

    /**
     * Returns null both when the player has no mapping and when the mapped game has no running
     * match.
     */
    public MatchInstance getPlayersMatch(UUID playerId) {
        String gameId = playerToGame.get(playerId);
        return gameId == null ? null : matches.get(gameId);
    }

    // =========================
    // Config loading
    // =========================

    public GameConfig loadGameConfig(String gameId) throws IOException {
        GameConfig cached = gameConfigs.get(gameId);
        // A cache hit returns the same instance every time, so callers that mutate it share the
        // change.
        if (cached != null) return cached;

        Path path = WarfrontsPaths.gamePath(gameId);
        if (!Files.exists(path)) {
            throw new IOException("No such game config: " + gameId);
        }

        GameConfig cfg = JsonIO.read(path, GameConfig.class);
        if (cfg == null) throw new IOException("Invalid game config JSON: " + gameId);

        // The config is normalized before caching, so every later lookup gets the normalized form.
        cfg.normalize();
        gameConfigs.put(gameId, cfg);
        return cfg;
    }

    /**
     * Builds a config with only the two default teams and no spawns. validateStartable therefore
     * rejects starting it until at least one spawn is added.
     */
    public GameConfig createGame(String gameId, GameConfig.Mode mode) throws IOException {
        GameConfig cfg = new GameConfig();
        cfg.id = gameId;
        cfg.mode = mode;
        cfg.teams = new ArrayList<>();

        cfg.teams.add(new GameConfig.TeamConfig("RED", "Red", 0xCC3333));
        cfg.teams.add(new GameConfig.TeamConfig("BLUE", "Blue", 0x3366CC));

        cfg.normalize();
        JsonIO.write(WarfrontsPaths.gamePath(gameId), cfg);
        // Replaces any cached config for this id, so the next loadGameConfig returns this new one.
        gameConfigs.put(gameId, cfg);
        return cfg;
    }

    public void saveGame(GameConfig cfg) throws IOException {
        JsonIO.write(WarfrontsPaths.gamePath(cfg.id), cfg);
        gameConfigs.put(cfg.id, cfg);
    }

    // =========================
    // Match lifecycle
    // =========================

    public MatchInstance startMatch(MinecraftServer server, String gameId) throws IOException {
        // Only one match can run per game id, and a second start fails before the config is
        // loaded.
        if (matches.containsKey(gameId)) {
            throw new IOException("Match already active for gameId=" + gameId);
        }

        GameConfig cfg = loadGameConfig(gameId);
        // Validation runs before the match is registered, so a rejected config leaves matches
        // unchanged.
        validateStartable(cfg);

        MatchInstance match = new MatchInstance(cfg, loadoutSystem);
        matches.put(gameId, match);

        WarfrontsMod.LOGGER.info("Started match {} ({})", gameId, cfg.mode);
        return match;
    }

    public void stopMatch(MinecraftServer server, String gameId) {
        MatchInstance match = matches.get(gameId);
        if (match == null) return;

        // Results are recorded before endMatch is called and before the match is removed, while
        // its player states and wave number are still reachable.
        if (match.config != null && match.config.mode == GameConfig.Mode.WAVES) {
            recordWavesResult(server, match);
        }

        match.endMatch(server, null);

        matches.remove(gameId);
        // Drops every player mapped to this game, including players who are offline.
        playerToGame.entrySet().removeIf(e -> Objects.equals(e.getValue(), gameId));
    }

    // =========================
    // Ticking
    // =========================

    public void tickAll(MinecraftServer server) {
        // Iterates over a copy because stopMatch removes entries from matches inside the loop.
        // Iterating the live values would throw ConcurrentModificationException.
        for (MatchInstance match : new ArrayList<>(matches.values())) {
            match.tick(server);

            // Auto-stop when match phase ends
            if (match.phase == MatchPhase.ENDED && match.config != null) {
                stopMatch(server, match.config.id);
            }
        }
    }

    // =========================
    // Join / leave / session
    // =========================

    public void join(ServerPlayer player, String gameId, String teamId) throws IOException {
        MatchInstance match = matches.get(gameId);
        if (match == null) {
            throw new IOException("No active match for gameId=" + gameId + ". Use /warfronts game start " + gameId);
        }

        // WAVES cap (optional)
        if (match.config != null && match.config.mode == GameConfig.Mode.WAVES) {
            int cap = com.admin.warfronts.config.CommonConfig.get().wavesMaxPlayers;
            // A cap of zero or less disables the limit. The check runs before leave, so a player
            // rejoining this same match counts toward the cap.
            if (cap > 0 && match.playerStates().size() >= cap) {
                throw new IOException("WAVES player cap reached (" + cap + ")");
            }
        }

        // Leave existing match if needed
        leave(player);

        // Null and whitespace-only ids both become empty and take the auto-balance path, as does
        // AUTO in any case. For example, " blue " trims to "blue". If the match returns "BLUE", no
        // notice is sent, because the comparison ignores case.
        String requested = (teamId == null) ? "" : teamId.trim();
        String chosen;

        // Auto-balance:
        if (requested.isBlank() || requested.equalsIgnoreCase("AUTO")) {
            chosen = match.chooseBalancedTeamId(null);
            if (chosen == null || chosen.isBlank()) {
                throw new IOException("No teams configured for this match");
            }
        } else {
            // Requested team; the match may balance it to another one
            chosen = match.chooseBalancedTeamId(requested);
            if (chosen == null) {
                throw new IOException("Unknown teamId: " + teamId);
            }

            // If config mismatch (requested not exact), tell them what we did
            if (!requested.equalsIgnoreCase(chosen)) {
                player.m_213846_(Component.m_237113_("Team balanced: assigned to " + chosen)
                        .m_130940_(ChatFormatting.YELLOW));
            }
        }

        // The mapping is stored before addPlayer, so getPlayersMatch already resolves to this
        // match during the rest of the join.
        playerToGame.put(player.m_20148_(), gameId);
        match.addPlayer(player, chosen);

        // This reads the state after addPlayer, so cash is zeroed on every join, including a
        // rejoin whose state carried over.
        PlayerMatchState prior = match.getPlayerState(player.m_20148_());
        if (prior != null) {
            prior.cash = 0;
        }

        if (com.admin.warfronts.config.CommonConfig.get().clearInventoryOnJoin) {
            player.m_150109_().m_6211_();
        }

        // Open respawn immediately as the "class selection" gate (for all modes)
        PlayerMatchState ps = match.getPlayerState(player.m_20148_());
        // ps is used without a null check, so addPlayer must always create a state for the player.
        ps.dead = true;
        ps.respawnTicksRemaining = 0;

        match.spawnSystem.prepareForRespawn(player);
        NetworkHandler.openRespawnUI(player, match);

        // sync UI
        match.scoreSystem.updateScoreboard(player.f_8924_);
        match.tabListSystem.tick(player.f_8924_); // <-- ensures tab updates immediately
        if (match.phase == MatchPhase.RUNNING) match.playJoinStinger(player);

        player.m_213846_(Component.m_237113_("Joined " + gameId + " as " + chosen)
                .m_130940_(ChatFormatting.AQUA));
    }


    /**
     * Ids come from file names with the extension removed, matched in any case. For example,
     * "Alpha.JSON" yields "Alpha". Any failure, including an I/O error, returns an empty list.
     */
    public List<String> listGameIds() {
        try {
            Path dir = WarfrontsPaths.gamesDir();
            if (!Files.exists(dir)) return List.of();

            try (var stream = Files.list(dir)) {
                return stream
                        .filter(p -> p != null && p.getFileName() != null)
                        .map(p -> p.getFileName().toString())
                        .filter(n -> n.toLowerCase().endsWith(".json"))
                        .map(n -> n.substring(0, n.length() - ".json".length()))
                        .sorted(String.CASE_INSENSITIVE_ORDER)
                        .toList();
            }
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    public void leave(ServerPlayer player) {
        MatchInstance match = getPlayersMatch(player.m_20148_());
        if (match == null) return;

        // Removes the player from the match first, then drops the mapping. Any extra clean-up only
        // runs when a mapping existed.
        match.removePlayer(player.m_20148_());
        playerToGame.remove(player.m_20148_());

        if (com.admin.warfronts.config.CommonConfig.get().clearInventoryOnLeave) {
            player.m_150109_().m_6211_();
        }

        match.tabListSystem.clearPlayerScoreboard(player);
        player.m_213846_(Component.m_237113_("Left match").m_130940_(ChatFormatting.GRAY));
    }

    /** Reapply dead state if they relog mid-match. */
    public void onPlayerLoggedIn(ServerPlayer player) {
        // Depends on playerToGame still holding the player after a logout. Only players who are
        // dead in a match that has not ended get the respawn screen again.
        MatchInstance match = getPlayersMatch(player.m_20148_());
        if (match == null) return;

        PlayerMatchState ps = match.getPlayerState(player.m_20148_());
        if (ps != null && ps.dead && match.phase != MatchPhase.ENDED) {
            match.spawnSystem.prepareForRespawn(player);
            NetworkHandler.openRespawnUI(player, match);
        }
    }

    // =========================
    // Validation
    // =========================

    private static void validateStartable(GameConfig cfg) throws IOException {
        // Both the team and spawn lists are required before the id and spawn checks below, which
        // stream over them without null checks.
        if (cfg.teams == null || cfg.teams.size() < 2) {
            throw new IOException("Game must have at least 2 teams");
        }
        if (cfg.spawns == null || cfg.spawns.isEmpty()) {
            throw new IOException("Game has no spawns. Add at least one using /warfronts spawn add");
        }

        // Unique IDs
        ensureUniqueIds("team", cfg.teams.stream().map(t -> t.teamId).toList());
        ensureUniqueIds("spawn", cfg.spawns.stream().map(s -> s.spawnId).toList());
        if (cfg.points != null && !cfg.points.isEmpty()) {
            ensureUniqueIds("point", cfg.points.stream().map(p -> p.pointId).toList());
        }

        // Must have spawns for all teams OR neutral spawns
        Set<String> teamIds = new HashSet<>();
        for (var t : cfg.teams) teamIds.add(t.teamId);

        // A spawn counts as neutral only when it is enabled and its team id is "neutral" in any
        // case.
        boolean hasNeutral = cfg.spawns.stream()
                .anyMatch(s -> s.enabled && s.teamId != null && s.teamId.equalsIgnoreCase("neutral"));

        // Example: with teams RED and BLUE, an enabled RED spawn, only a disabled BLUE spawn and
        // no neutral spawn, the check throws for BLUE.
        for (String tid : teamIds) {
            boolean hasTeam = cfg.spawns.stream()
                    .anyMatch(s -> s.enabled && tid.equalsIgnoreCase(s.teamId));
            if (!hasTeam && !hasNeutral) {
                throw new IOException("No valid spawn for team " + tid + " (and no neutral spawn). Add one with /warfronts spawn add");
            }
        }

        // Mode-specific sanity
        if (cfg.mode == GameConfig.Mode.CONQUEST) {
            if (cfg.points == null || cfg.points.isEmpty()) {
                WarfrontsMod.LOGGER.warn("Starting CONQUEST without points; capture/bleed will be inert.");
            }
        }
    }

    /**
     * Ids are compared lowercased, so "Red" and "RED" count as duplicates, and the message names
     * the later one. A null or blank id fails before any duplicate check.
     */
    private static void ensureUniqueIds(String kind, List<String> ids) throws IOException {
        HashSet<String> seen = new HashSet<>();
        for (String id : ids) {
            if (id == null || id.isBlank()) throw new IOException("Invalid " + kind + " id (blank)");
            String k = id.toLowerCase();
            if (!seen.add(k)) throw new IOException("Duplicate " + kind + " id: " + id);
        }
    }

    // =========================
    // Leaderboards / results
    // =========================

    public void recordWavesResult(MinecraftServer server, MatchInstance match) {
        if (match == null || match.config == null) return;
        if (match.config.mode != GameConfig.Mode.WAVES) return;

        // The wave count is capped at 100. For example, reaching wave 137 records 100.
        int wavesSurvived = Math.min(100, match.waveSystem.waveNumber());

        for (PlayerMatchState ps : match.playerStates()) {
            if (ps == null) continue;

            String name = null;
            if (server != null) {
                // The name stays null when the server is null or the player is offline, and the
                // leaderboard receives that null.
                ServerPlayer p = server.m_6846_().m_11259_(ps.playerId);
                name = (p != null) ? p.m_6302_() : null;
            }

            wavesLeaderboard.record(ps.playerId, name, wavesSurvived, ps.kills);
        }

        // The leaderboard is saved once after all players are recorded, not once per player.
        wavesLeaderboard.save();
    }

}
