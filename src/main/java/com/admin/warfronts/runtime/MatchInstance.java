package com.admin.warfronts.runtime;

import com.admin.warfronts.WarfrontsMod;
import com.admin.warfronts.WarfrontsSounds;
import com.admin.warfronts.config.ClassType;
import com.admin.warfronts.config.CommonConfig;
import com.admin.warfronts.config.GameConfig;
import com.admin.warfronts.config.PointConfig;
import com.admin.warfronts.network.NetworkHandler;
import com.admin.warfronts.network.S2COpenDeployScreen;
import com.admin.warfronts.systems.CaptureSystem;
import com.admin.warfronts.systems.LoadoutSystem;
import com.admin.warfronts.systems.ScoreSystem;
import com.admin.warfronts.systems.SpawnSystem;
import com.admin.warfronts.systems.TabListSystem;
import com.admin.warfronts.systems.TicketSystem;
import com.admin.warfronts.systems.WaveSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Runtime state of one match: its phase, the teams in config order, and per-player state. tick()
 * drives it once per server tick, and every system is built with this instance.
 */
public final class MatchInstance {

    public final GameConfig config;

    /**
     * Within this class the phase only moves forward: LOBBY to RUNNING to ENDED.
     */
    public MatchPhase phase = MatchPhase.LOBBY;

    /**
     * Insertion order is config order. Balancing ties, otherTeam and pickWinnerByTicketsOrScore
     * all pick the earliest team, so this must stay a LinkedHashMap.
     */
    private final Map<String, TeamState> teamsById = new LinkedHashMap<>();
    private final Map<UUID, PlayerMatchState> players = new HashMap<>();

    public final SpawnSystem spawnSystem;
    public final LoadoutSystem loadoutSystem;
    public final TicketSystem ticketSystem;
    public final ScoreSystem scoreSystem;
    public final CaptureSystem captureSystem;
    public final TabListSystem tabListSystem;
    public final WaveSystem waveSystem;

    /**
     * Set to 200 (10 s at 20 ticks per second) and reduced once per LOBBY tick.
     */
    private int warmupTicksRemaining;
    /**
     * Advances on every tick, including warmup and ENDED. A time limit therefore also counts the
     * 200 warmup ticks.
     */
    private int ticksElapsed;

    /**
     * Ensures the round-start sound plays once per match.
     */
    private boolean roundStartStingerPlayed;

    /**
     * The bleed song plays at most once per match, even if tickets later rise above the threshold.
     */
    private boolean conquestBleedSongPlayed;

    public int getWarmupTicksRemaining() {
        return warmupTicksRemaining;
    }

    public int getTicksElapsed() {
        return ticksElapsed;
    }

    public MatchInstance(GameConfig config, LoadoutSystem loadoutSystem) {
        this.config = config;
        this.loadoutSystem = loadoutSystem;

        this.spawnSystem = new SpawnSystem(this);
        this.ticketSystem = new TicketSystem(this);
        this.scoreSystem = new ScoreSystem(this);

        // Points can still carry an owner from a previous Conquest match.
        // New match should start neutral.
        resetConquestPoints();
        // Built after resetConquestPoints, so owners are already cleared when the capture system
        // is constructed.
        this.captureSystem = new CaptureSystem(this);
        this.tabListSystem = new TabListSystem(this);
        this.waveSystem = new WaveSystem(this);

        // Without a waves block, applyConfig is skipped.
        if (this.config != null && this.config.waves != null) {
            this.waveSystem.applyConfig(this.config.waves);
        }

        // An exact duplicate teamId replaces the earlier state but keeps its position. Ids that
        // differ only in case are both kept, and lookups then resolve to the first one.
        for (GameConfig.TeamConfig t : config.teams) {
            teamsById.put(t.teamId, new TeamState(t.teamId, t.displayName, t.rgb, config.startTickets));
        }

        this.warmupTicksRemaining = 10 * 20;
    }

    /**
     * This changes the shared PointConfig objects, not a copy. It only runs in Conquest.
     */
    private void resetConquestPoints() {
        if (config == null) return;
        if (config.mode != GameConfig.Mode.CONQUEST) return;

        if (config.points == null || config.points.isEmpty()) return;

        for (PointConfig p : config.points) {
            if (p == null) continue;
            p.ownerTeamId = null;
        }
    }

    public Collection<PlayerMatchState> playerStates() {
        return players.values();
    }

    /**
     * Returns null for players not in this match.
     */
    public PlayerMatchState getPlayerState(UUID playerId) {
        return players.get(playerId);
    }

    /**
     * Case-insensitive. Returns null for a null, blank or unknown id.
     */
    public TeamState getTeam(String teamId) {
        String canonical = canonicalTeamId(teamId);
        return canonical == null ? null : teamsById.get(canonical);
    }

    public Collection<TeamState> teams() {
        return teamsById.values();
    }

    /** True if the given teamId matches a configured team (case-insensitive). */
    public boolean hasTeam(String teamId) {
        return canonicalTeamId(teamId) != null;
    }

    /**
     * Returns the configured spelling, so maps stay keyed consistently. For example, with "RED"
     * configured, "red" resolves to "RED".
     */
    private String canonicalTeamId(String teamId) {
        if (teamId == null || teamId.isBlank()) return null;
        for (String id : teamsById.keySet()) {
            if (id.equalsIgnoreCase(teamId)) return id;
        }
        return null;
    }

    /**
     * Chooses a team name that best balances current player counts.
     * If requestedTeamId is provided and valid, it is kept if it currently has the fewest players.
     */
    public String chooseBalancedTeamId(String requestedTeamId) {
        // A blank request counts as no request. A non-blank request that matches no team returns
        // null.
        boolean hasRequested = requestedTeamId != null && !requestedTeamId.isBlank();
        String requested = hasRequested ? canonicalTeamId(requestedTeamId) : null;
        // If a team was requested but isn't valid, do NOT fall back to auto-balance.
        if (hasRequested && requested == null) return null;
        // With no teams configured this yields null, because any request already failed to resolve
        // above.
        if (teamsById.isEmpty()) return requested;

        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String id : teamsById.keySet()) counts.put(id, 0);

        // Players whose team id is not configured are not counted.
        for (PlayerMatchState ps : players.values()) {
            if (ps == null) continue;
            if (ps.teamId == null || ps.teamId.isBlank()) continue;
            String id = canonicalTeamId(ps.teamId);
            if (id == null) continue;
            counts.put(id, counts.get(id) + 1);
        }

        int min = Integer.MAX_VALUE;
        for (int c : counts.values()) min = Math.min(min, c);

        // The requested team is kept whenever it ties for fewest. For example, RED=2 and BLUE=2
        // with BLUE requested gives BLUE; RED=1 and BLUE=2 gives RED.
        if (requested != null) {
            int reqCount = counts.getOrDefault(requested, Integer.MAX_VALUE);
            if (reqCount == min) return requested;
        }

        // Prefer lowest count; stable by insertion order.
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (e.getValue() == min) return e.getKey();
        }

        return requested != null ? requested : teamsById.keySet().iterator().next();
    }

    /**
     * Stores the configured spelling when the id matches, otherwise the id as given, which may be
     * null. Adding the same player again replaces the state and resets their stats.
     */
    public void addPlayer(ServerPlayer player, String teamId) {
        String canonical = canonicalTeamId(teamId);
        players.put(player.m_20148_(), new PlayerMatchState(player.m_20148_(), canonical != null ? canonical : teamId));
    }

    public void removePlayer(UUID playerId) {
        players.remove(playerId);
    }

    public boolean isInMatch(UUID playerId) {
        return players.containsKey(playerId);
    }

    /**
     * Order each tick: counter, warmup, respawn countdown, out-of-bounds, then once per second the
     * systems, win check, HUD sync, scoreboard and tab list.
     */
    public void tick(MinecraftServer server) {
        ticksElapsed++;

        // After the match ends only the counter advances. Nothing is synced or enforced.
        if (phase == MatchPhase.ENDED) {
            return;
        }

        if (phase == MatchPhase.LOBBY) {
            // The switch happens on the tick the countdown reaches zero. A zero countdown switches
            // on the next tick.
            warmupTicksRemaining = Math.max(0, warmupTicksRemaining - 1);

            if (warmupTicksRemaining == 0) {
                phase = MatchPhase.RUNNING;

                broadcast(server, Component.m_237113_("Match started!").m_130940_(ChatFormatting.GREEN));

                // Round-start stinger (custom sound).
                playRoundStartStinger(server);

                if (config != null && config.mode == GameConfig.Mode.WAVES) {
                    // Auto-enable waves once the wave config is actually usable (spawn/enemy types).
                    maybeAutoEnableWaves(server);
                }
            }
        }

        // Per-tick: server-side respawn countdown (authoritative).
        for (PlayerMatchState state : new ArrayList<>(players.values())) {
            // Counts down in LOBBY as well and stops at zero.
            if (!state.dead) continue;
            if (state.respawnTicksRemaining > 0) {
                state.respawnTicksRemaining--;
            }
        }

        // Out-of-bounds enforcement.
        // Only applies while the match is running and a battlefield is configured+enabled.
        if (phase == MatchPhase.RUNNING
                && config != null
                && config.battlefield != null
                && config.battlefield.enabled) {
            GameConfig.BattlefieldConfig b = config.battlefield;
            for (PlayerMatchState state : new ArrayList<>(players.values())) {
                if (state == null) continue;

                // Dead players are effectively out of the play area.
                if (state.dead) {
                    state.outOfBoundsTicks = 0;
                    state.outOfBoundsWarned = false;
                    continue;
                }

                ServerPlayer p = server.m_6846_().m_11259_(state.playerId);
                if (p == null) continue;

                // A blank dimension matches every dimension. Otherwise the level id string is
                // compared case-insensitively.
                boolean sameDim = (b.dimension == null || b.dimension.isBlank())
                        || p.m_9236_().m_46472_().m_135782_().toString().equalsIgnoreCase(b.dimension);

                boolean inside = false;
                if (sameDim) {
                    double x = p.m_20185_();
                    double y = p.m_20186_();
                    double z = p.m_20189_();
                    // Bounds are inclusive. A player in another dimension always counts as
                    // outside.
                    inside = x >= b.minX && x <= b.maxX
                            && y >= b.minY && y <= b.maxY
                            && z >= b.minZ && z <= b.maxZ;
                }

                if (inside) {
                    state.outOfBoundsTicks = 0;
                    state.outOfBoundsWarned = false;
                    continue;
                }

                // Outside.
                state.outOfBoundsTicks++;

                // For example, on the first outside tick ceil(1/20)=1, so the warning reads 9s.
                int secLeft = Math.max(0, 10 - (int) Math.ceil(state.outOfBoundsTicks / 20.0));
                // Warns once per excursion. Returning inside or dying re-arms the warning.
                if (!state.outOfBoundsWarned) {
                    state.outOfBoundsWarned = true;
                    p.m_213846_(Component.m_237113_("Return to the battlefield! (" + secLeft + "s)").m_130940_(ChatFormatting.RED));
                }

                // Friendly reminder before the execute threshold.
                if (state.outOfBoundsTicks == 100) { // 5.0s outside
                    p.m_213846_(Component.m_237113_("Out of bounds: 5 seconds remaining").m_130940_(ChatFormatting.RED));
                }

                // Kill after 10s outside (200 ticks).
                if (state.outOfBoundsTicks >= 200) {
                    // Use generic kill damage.
                    p.m_6469_(p.m_269291_().m_269264_(), Float.MAX_VALUE);
                    // The reset means that if the damage does not kill, a fresh 10 s countdown and
                    // warning follow.
                    state.outOfBoundsTicks = 0;
                    state.outOfBoundsWarned = false;
                }
            }
        }

        // Only broadcast/update every 1 second (20 ticks)
        if (ticksElapsed % 20 == 0) {
            // In RUNNING phase: run waves/capture/ticket bleed, then check for win conditions.
            if (phase == MatchPhase.RUNNING) {
                // Waves tick in every mode while RUNNING. Win checks run after capture and bleed,
                // so they see this second's tickets.
                waveSystem.tick(server);
                if (config.mode == GameConfig.Mode.CONQUEST) {
                    captureSystem.tick(server);
                    // Ticket bleed uses owned point count (must run after captureSystem updates owners).
                    ticketSystem.tickBleed();

                    // When a team is low enough on tickets, play a custom Conquest song for everyone.
                    maybePlayConquestBleedSong(server);
                }
                // May set ENDED, which skips the scoreboard update below. The tab list still
                // updates.
                checkWinConditions(server);
            }

            // Sync all player states every second so HUDs stay accurate
            for (PlayerMatchState ps : players.values()) {
                // Players who are offline are skipped but stay in the match.
                ServerPlayer p = server.m_6846_().m_11259_(ps.playerId);
                if (p != null) {
                    NetworkHandler.sendMatchStateUpdate(p, this);
                }
            }

            // Update the server scoreboard
            if (phase != MatchPhase.ENDED) scoreSystem.updateScoreboard(server);

            // Update player-list/tab display for all match players.
            tabListSystem.tick(server);
        }
    }

    /**
     * Authoritative deploy attempt. Returns null on success, otherwise a short rejection reason.
     */
    public String tryDeploy(ServerPlayer player, ClassType selectedClass, String spawnId, int mainIdx, int sideIdx, int gadgetIdx, int bonusIdx, int foodIdx) {
        // Returns null on success. Checks run in order, and only the first failing reason is
        // returned.
        if (player == null) return "Invalid player";

        PlayerMatchState ps = getPlayerState(player.m_20148_());
        if (ps == null) return "Not in match";
        if (!ps.dead) return "Already deployed";
        // Deploying is allowed during LOBBY. The respawn check below tolerates 5 ticks (0.25 s).
        if (phase == MatchPhase.ENDED) return "Match ended";

        // Warmup is only ~10 seconds; do NOT delay deploys until warmup ends.
        // Only enforce that the normal respawn timer has finished (with a small tolerance for timing jitter).
        if (ps.respawnTicksRemaining > 5) return "Respawn timer not finished";

        if (selectedClass == null) return "No class selected";

        if (spawnId == null || spawnId.isBlank()) return "No spawn selected";

        // Validate loadout against allowed lists.
        if (loadoutSystem == null) return "Loadout system unavailable";

        // A null config passes a null game id to the loadout lookups. A null result from
        // getAllowedSnbt means the index is not allowed.
        String gameId = (config != null ? config.id : null);

        // Validate main/side/gadget are within the allowed list for current map/class.
        if (loadoutSystem.getAllowedSnbt(gameId, selectedClass, LoadoutSystem.Category.MAIN, mainIdx) == null) {
            return "Invalid MAIN selection";
        }
        if (loadoutSystem.getAllowedSnbt(gameId, selectedClass, LoadoutSystem.Category.SIDE, sideIdx) == null) {
            return "Invalid SIDE selection";
        }
        if (loadoutSystem.getAllowedSnbt(gameId, selectedClass, LoadoutSystem.Category.GADGET, gadgetIdx) == null) {
            return "Invalid GADGET selection";
        }

        // Unlike FOOD, BONUS must always resolve.
        if (loadoutSystem.getAllowedSnbt(gameId, selectedClass, LoadoutSystem.Category.BONUS, bonusIdx) == null) {
            return "Invalid BONUS selection";
        }

        // Food is optional; if a class has no allowed foods configured, we allow deploying without it.
        int foodCount = loadoutSystem.allowedCount(gameId, selectedClass, LoadoutSystem.Category.FOOD);
        // When no foods are configured, foodIdx is not validated but is still passed to deploy.
        if (foodCount > 0) {
            if (loadoutSystem.getAllowedSnbt(gameId, selectedClass, LoadoutSystem.Category.FOOD, foodIdx) == null) {
                return "Invalid FOOD selection";
            }
        }

        // The state is looked up by the stored team id.
        S2COpenDeployScreen.SpawnState spawnState = spawnSystem.getSpawnStateForPlayer(spawnId, ps.teamId);
        if (spawnState == null) return "Invalid spawn";
        if (spawnState == S2COpenDeployScreen.SpawnState.UNAVAILABLE) return "Spawn unavailable";

        // If the requested spawn is UNSAFE, allow a force deploy ONLY if no SAFE spawns are available.
        boolean allowUnsafe = false;
        // An UNSAFE spawn is rejected if any spawn in the player's deploy list is AVAILABLE.
        // Otherwise deploy is told to allow it.
        if (spawnState == S2COpenDeployScreen.SpawnState.UNSAFE) {
            boolean anyAvailable = false;
            for (S2COpenDeployScreen.SpawnInfo s : spawnSystem.getDeploySpawnInfosForPlayer(player)) {
                if (s != null && s.state == S2COpenDeployScreen.SpawnState.AVAILABLE) {
                    anyAvailable = true;
                    break;
                }
            }
            if (anyAvailable) return "Spawn unsafe";
            allowUnsafe = true;
        }

        boolean deployed = spawnSystem.deploy(
                player,
                spawnId,
                selectedClass,
                mainIdx,
                sideIdx,
                gadgetIdx,
                bonusIdx,
                foodIdx,
                allowUnsafe
        );

        return deployed ? null : "Deploy failed";
    }

    private void checkWinConditions(MinecraftServer server) {
        // WAVES ends only on wave count or a full wipe. Time limit, tickets and kill limit do not
        // apply.
        if (config.mode == GameConfig.Mode.WAVES) {
            // Capped for display. Wave 137 reports 100/100.
            int wavesCleared = Math.min(100, waveSystem.waveNumber());
            if (wavesCleared >= 100) {
                broadcast(server, Component.m_237113_("Waves cleared: 100/100").m_130940_(ChatFormatting.GREEN));
                // The winner is the team of the first tracked player in map iteration order.
                endMatch(server, firstPlayersTeam());
                return;
            }

            // Never true with no tracked players.
            if (allPlayersDead()) {
                broadcast(server, Component.m_237113_("All players are down. Waves survived: " + wavesCleared + "/100").m_130940_(ChatFormatting.GOLD));
                endMatch(server, null);
            }
            return;
        }

        // For example, 15 minutes gives 18000 ticks. Zero or negative disables the limit. Warmup
        // ticks count toward it.
        int timeLimitTicks = Math.max(0, config.timeLimitMinutes) * 60 * 20;
        if (timeLimitTicks > 0 && ticksElapsed >= timeLimitTicks) {
            endMatch(server, pickWinnerByTicketsOrScore());
            return;
        }

        // If a team's tickets reach zero, they lose
        for (TeamState t : teams()) {
            // Applies in every non-WAVES mode, TDM included. The first team in config order at or
            // below zero loses. With a single team, the winner is null.
            if (t.tickets <= 0) {
                TeamState winner = otherTeam(t.teamId);
                endMatch(server, winner);
                return;
            }
        }

        // For Team Deathmatch, check if a team has reached the kill limit
        if (config.mode == GameConfig.Mode.TDM) {
            for (TeamState t : teams()) {
                // The first team in config order at or above the limit wins.
                if (t.score >= config.killLimit) {
                    endMatch(server, t);
                    return;
                }
            }
        }
    }

    private boolean allPlayersDead() {
        boolean any = false;
        for (PlayerMatchState ps : players.values()) {
            if (ps == null) continue;
            any = true;
            if (!ps.dead) return false;
        }
        // If there are no tracked players, don't end the match.
        return any;
    }

    private TeamState firstPlayersTeam() {
        // WAVES: use first human's team to decide "winner".
        for (PlayerMatchState ps : players.values()) {
            if (ps == null || ps.teamId == null || ps.teamId.isBlank()) continue;
            TeamState t = getTeam(ps.teamId);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Strict comparisons keep the earlier team on ties. Returns null with no teams.
     */
    private TeamState pickWinnerByTicketsOrScore() {
        TeamState best = null;
        for (TeamState t : teams()) {
            if (best == null) {
                best = t;
                continue;
            }

            if (config.mode == GameConfig.Mode.TDM) {
                if (t.score > best.score) best = t;
            } else {
                if (t.tickets > best.tickets) best = t;
            }
        }
        return best;
    }

    /**
     * Exact, case-sensitive match. Team ids stored here are already in configured spelling.
     */
    private TeamState otherTeam(String teamId) {
        for (TeamState t : teams()) {
            if (!Objects.equals(t.teamId, teamId)) return t;
        }
        return null;
    }

    public void onPlayerDeath(MinecraftServer server, ServerPlayer victim, UUID killerId) {
        // Deaths of players not in the match are ignored.
        PlayerMatchState ps = players.get(victim.m_20148_());
        if (ps == null) return;

        // A direct killer takes priority. Otherwise the last attacker counts if they hit within 10
        // seconds.
        UUID credited = resolveKillerId(ps, killerId);

        // Credit a kill for the killer (if provided, and on the opposite team)
        if (credited != null) {
            PlayerMatchState ks = players.get(credited);
            if (ks != null) {
                // Exact team id comparison. Self-kills, team kills and teamless players credit
                // nothing, but the victim's death is still recorded.
                if (ks.teamId != null && ps.teamId != null && !Objects.equals(ks.teamId, ps.teamId)) {
                    ks.kills++;
                    ks.score += CommonConfig.get().killScore;

                    // For Team Deathmatch, increment the team's score
                    if (config.mode == GameConfig.Mode.TDM) {
                        TeamState killerTeam = getTeam(ks.teamId);
                        if (killerTeam != null) {
                            killerTeam.score++;
                        }
                    }
                }
            }
        }

        // Mark the victim as dead and start their respawn timer
        ps.deaths++;
        ps.dead = true;
        ps.selectedSpawnId = null; // forces respawn UI after timer
        // For example, 5 seconds gives 100 ticks.
        ps.respawnTicksRemaining = CommonConfig.get().defaultRespawnTimeSeconds * 20; // admin configured

        // Clear last-damage memory so it can't leak across lives.
        ps.lastAttackerId = null;
        ps.lastAttackedAtMs = 0L;

        // Reset OOB state on death so a respawn always starts safe.
        ps.outOfBoundsTicks = 0;
        ps.outOfBoundsWarned = false;

        // In modes with tickets, lose a ticket on death
        ticketSystem.onDeath(ps.teamId);

        // Conquest: a ticket loss may drop a team into "low ticket" bleed state.
        maybePlayConquestBleedSong(server);

        // Update scoreboard immediately so the kill/death is reflected
        scoreSystem.updateScoreboard(server);

        // Update tab display immediately.
        tabListSystem.tick(server);
    }

    /**
     * Only called on the LOBBY-to-RUNNING switch. Each failed check broadcasts why and leaves
     * waves disabled for the match.
     */
    private void maybeAutoEnableWaves(MinecraftServer server) {
        if (server == null) return;
        if (config == null || config.mode != GameConfig.Mode.WAVES) return;
        if (waveSystem == null) return;
        if (waveSystem.isEnabled()) return;

        // Must have config waves block and usable spawn data.
        if (config.waves == null) {
            broadcast(server, Component.m_237113_("WAVES: No waves config set. Use /warfronts wave enable <id> <spawnTeam>")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        boolean hasSpawn = (config.waves.spawnId != null && !config.waves.spawnId.isBlank())
                || (config.waves.spawnTeamId != null && !config.waves.spawnTeamId.isBlank());
        if (!hasSpawn) {
            broadcast(server, Component.m_237113_("WAVES: No spawn configured (set waves.spawnTeamId or waves.spawnId)")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        if (waveSystem.entityTypes().isEmpty()) {
            broadcast(server, Component.m_237113_("WAVES: No enemy types configured (use /warfronts wave add or addEgg)")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        // Uses waves.spawnTeamId, else the first configured team, else "RED".
        String team = (config.waves.spawnTeamId != null && !config.waves.spawnTeamId.isBlank())
                ? config.waves.spawnTeamId
                : (config.teams != null && !config.teams.isEmpty() ? config.teams.get(0).teamId : "RED");

        waveSystem.enable(team);

        broadcast(server, Component.m_237113_("WAVES enabled").m_130940_(ChatFormatting.GOLD));
    }

    private void maybePlayConquestBleedSong(MinecraftServer server) {
        if (conquestBleedSongPlayed) return;
        if (phase != MatchPhase.RUNNING) return;
        if (config == null || config.mode != GameConfig.Mode.CONQUEST) return;

        int start = Math.max(1, config.startTickets);
        // A quarter of starting tickets, at least 1. For example, 400 gives 100 and 3 gives 1.
        int threshold = Math.max(1, start / 4);

        for (TeamState t : teams()) {
            if (t == null) continue;
            // Teams already at zero do not trigger the song.
            if (t.tickets <= 0) continue;
            if (t.tickets > threshold) continue;

            conquestBleedSongPlayed = true;
            playMatchSound(server, WarfrontsSounds.CONQUEST_BLEED.get(), 1.0f, 1.0f);
            return;
        }
    }

    private static UUID resolveKillerId(PlayerMatchState victimState, UUID direct) {
        if (direct != null) return direct;
        if (victimState == null) return null;
        if (victimState.lastAttackerId == null) return null;

        // Uses wall-clock time, so a clock moved backwards gives a negative age and no credit.
        long ageMs = System.currentTimeMillis() - victimState.lastAttackedAtMs;
        if (ageMs < 0L) return null;
        // Only credit attackers from the last 10 seconds.
        if (ageMs > 10000L) return null;

        return victimState.lastAttackerId;
    }

    /**
     * Sends only to tracked players who are online.
     */
    public void broadcast(MinecraftServer server, Component message) {
        for (PlayerMatchState ps : players.values()) {
            ServerPlayer p = server.m_6846_().m_11259_(ps.playerId);
            if (p != null) p.m_213846_(message);
        }
    }

    public void endMatch(MinecraftServer server, TeamState winner) {
        // Setting ENDED first makes repeated calls no-ops.
        if (phase == MatchPhase.ENDED) return;
        phase = MatchPhase.ENDED;

        // Save leaderboard results for WAVES before any per-player cleanup runs.
        if (config != null && config.mode == GameConfig.Mode.WAVES) {
            // Must run before cash and other player state are reset below.
            GameManager.get().recordWavesResult(server, this);
        }

        String winnerName = winner != null ? winner.displayName : "Nobody";
        broadcast(server, Component.m_237113_("Match ended! Winner: " + winnerName).m_130940_(ChatFormatting.GOLD));

        playMatchSound(server, WarfrontsSounds.ROUND_END.get(), 1.0f, 1.0f);

        WarfrontsMod.LOGGER.info("Match {} ended. Winner={}", config.id, winnerName);

        // Clear the scoreboard at end of match
        scoreSystem.clearMatch(server);

        // Freeze all players and reset their cash
        for (PlayerMatchState ps : players.values()) {
            ServerPlayer p = server.m_6846_().m_11259_(ps.playerId);
            if (p != null) {
                spawnSystem.freezePlayerPostMatch(p);
                NetworkHandler.sendMatchStateUpdate(p, this);
            }

            // Cash is reset even for offline players.
            if (ps != null) {
                ps.cash = 0;
            }
        }
    }

    /**
     * Plays the mode's round-start stinger to a single player.
     */
    public void playJoinStinger(ServerPlayer player) {
        // Does not touch roundStartStingerPlayed, so it can play for every joiner.
        if (player == null) return;

        SoundEvent start = (config != null && config.mode == GameConfig.Mode.WAVES)
                ? WarfrontsSounds.ROUND_START_WAVES.get()
                : WarfrontsSounds.ROUND_START.get();

        player.m_6330_(start, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    private void playRoundStartStinger(MinecraftServer server) {
        if (roundStartStingerPlayed) return;
        roundStartStingerPlayed = true;

        // Choose the stinger based on mode.
        // - Normal games use ROUND_START
        // - WAVES uses ROUND_START_WAVES
        SoundEvent start = (config != null && config.mode == GameConfig.Mode.WAVES)
                ? WarfrontsSounds.ROUND_START_WAVES.get()
                : WarfrontsSounds.ROUND_START.get();

        playMatchSound(server, start, 1.0f, 1.0f);
    }

    private void playMatchSound(MinecraftServer server, SoundEvent sound, float volume, float pitch) {
        if (server == null || sound == null) return;

        for (PlayerMatchState ps : players.values()) {
            ServerPlayer p = server.m_6846_().m_11259_(ps.playerId);
            if (p == null) continue;

            p.m_6330_(sound, SoundSource.PLAYERS, volume, pitch);
        }
    }

}
