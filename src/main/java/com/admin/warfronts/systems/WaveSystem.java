/*
 * Runs a wave spawn loop for one match. tick dispatches a wave of entities at resolved spawn
 * points, tags them, and tracks their UUIDs. It then waits until every tracked entity is gone or
 * dead, schedules the next wave after a scaled gap, and shows a clickable shop in chat. Wave size
 * and gap change linearly with the wave index within caps. Per-wave health, damage and speed
 * multipliers come from the balance settings or a matching wave override. applyConfig or the
 * setters fill the settings, and tick does nothing until enable has been called.
 */
package com.admin.warfronts.systems;

import com.admin.warfronts.WarfrontsMod;
import com.admin.warfronts.config.GameConfig;
import com.admin.warfronts.config.SpawnConfig;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.MatchPhase;
import com.admin.warfronts.runtime.PlayerMatchState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class WaveSystem {
    /**
     * Keys written into each spawned entity's persistent data: a boolean wave marker and the match
     * config id.
     */
    private static final String TAG_WAVE = "warfronts_wave";
    private static final String TAG_GAME = "warfronts_game";

    private final MatchInstance match;

    private boolean enabled;
    private String spawnTeamId;
    private String spawnId;
    /**
     * resolveSpawns picks spawns in this order: a non-empty spawnIds list first, then the single
     * spawnId, then every enabled spawn whose team matches spawnTeamId.
     */
    private final List<String> spawnIds = new ArrayList<>();

    /**
     * Durations are held in ticks at 20 per second; the setters convert from seconds.
     */
    private int waveIntervalTicks = 20 * 30;
    private int waveSize = 5;
    private int waveSizePerWave = 2;
    private int maxWaveSize = 40;
    private int intervalDeltaTicksPerWave = 0;
    private int minIntervalTicks = 20 * 5;
    private int maxAlive = 30;

    /**
     * Number of waves already dispatched. It is also the zero-based index of the next wave and the
     * count shown as cleared in the shop.
     */
    private int waveNumber;

    private final List<ResourceLocation> entityTypes = new ArrayList<>();
    private GameConfig.ZombieBalance balance = new GameConfig.ZombieBalance();
    private final List<GameConfig.WaveOverride> waveOverrides = new ArrayList<>();

    /**
     * UUIDs counted toward maxAlive and toward the clear check; pruned at the start of each
     * running tick.
     */
    private final Set<UUID> alive = new HashSet<>();
    /**
     * Round-robin cursor into entityTypes; floorMod keeps the index in range even after the int
     * wraps negative.
     */
    private int rrIndex;

    /**
     * Match tick at or after which the next wave may spawn.
     */
    private int nextWaveAtTick;

    /**
     * While true, tick only waits for alive to empty, and delayAfterClearTicks holds the gap to
     * apply once it does.
     */
    private boolean waitingForClear;
    private int delayAfterClearTicks;

    public WaveSystem(MatchInstance match) {
        this.match = match;
    }

    /**
     * Normalizes cfg, then copies it through the clamping setters. A blank spawnTeamId or spawnId
     * keeps the current value, while spawnIds, entity types and overrides are replaced wholesale.
     * Entity ids that fail to parse, or that addEntityType rejects, are dropped.
     */
    public void applyConfig(GameConfig.WavesConfig cfg) {
        if (cfg == null) return;
        cfg.normalize();

        if (cfg.spawnTeamId != null && !cfg.spawnTeamId.isBlank()) this.spawnTeamId = cfg.spawnTeamId;
        if (cfg.spawnId != null && !cfg.spawnId.isBlank()) this.spawnId = cfg.spawnId;
        this.spawnIds.clear();
        if (cfg.spawnIds != null) {
            for (String id : cfg.spawnIds) {
                if (id != null && !id.isBlank()) this.spawnIds.add(id);
            }
        }

        setWaveIntervalSeconds(cfg.waveIntervalSeconds);
        setWaveSize(cfg.waveSize);
        setWaveSizePerWave(cfg.waveSizePerWave);
        setMaxWaveSize(cfg.maxWaveSize);
        setIntervalDeltaSecondsPerWave(cfg.intervalDeltaSecondsPerWave);
        setMinIntervalSeconds(cfg.minIntervalSeconds);
        setMaxAlive(cfg.maxAlive);

        clearEntityTypes();
        if (cfg.entityTypes != null) {
            for (String id : cfg.entityTypes) {
                ResourceLocation rl = ResourceLocation.m_135820_(id);
                if (rl != null) addEntityType(rl);
            }
        }

        if (cfg.balance != null) {
            // The config's own balance object is kept by reference and normalized in place.
            this.balance = cfg.balance;
            this.balance.normalize();
        }
        this.waveOverrides.clear();
        if (cfg.waveOverrides != null) this.waveOverrides.addAll(cfg.waveOverrides);
    }

    // Getters
    public boolean isEnabled() { return enabled; }
    public String spawnTeamId() { return spawnTeamId; }
    public String spawnId() { return spawnId; }
    /**
     * Collection getters return immutable copies, so callers cannot change the internal lists.
     */
    public List<String> spawnIds() { return List.copyOf(spawnIds); }
    public int waveIntervalTicks() { return waveIntervalTicks; }
    public int waveSize() { return waveSize; }
    public int waveSizePerWave() { return waveSizePerWave; }
    public int maxWaveSize() { return maxWaveSize; }
    public int intervalDeltaTicksPerWave() { return intervalDeltaTicksPerWave; }
    public int minIntervalTicks() { return minIntervalTicks; }
    public int waveNumber() { return waveNumber; }
    public int maxAlive() { return maxAlive; }
    public List<ResourceLocation> entityTypes() { return List.copyOf(entityTypes); }
    public GameConfig.ZombieBalance balance() { return balance; }
    public List<GameConfig.WaveOverride> waveOverrides() { return List.copyOf(waveOverrides); }

    public int aliveCount() {
        return alive.size();
    }

    /**
     * Starts at wave zero with the first wave due on the current tick. Tracked entities are
     * forgotten, not removed from the world.
     */
    public void enable(String spawnTeamId) {
        this.enabled = true;
        this.spawnTeamId = spawnTeamId;
        this.waveNumber = 0;
        this.nextWaveAtTick = match.getTicksElapsed();
        this.waitingForClear = false;
        this.delayAfterClearTicks = 0;
        this.alive.clear();
    }

    /**
     * waveNumber and the alive set are kept until the next enable clears them.
     */
    public void disable() {
        this.enabled = false;
        this.nextWaveAtTick = 0;
        this.waitingForClear = false;
        this.delayAfterClearTicks = 0;
    }

    public void setSpawnTeamId(String spawnTeamId) { this.spawnTeamId = spawnTeamId; }

    public void setSpawnId(String spawnId) { this.spawnId = spawnId; }
    public void addSpawnId(String spawnId) {
        if (spawnId == null || spawnId.isBlank()) return;
        if (!this.spawnIds.contains(spawnId)) this.spawnIds.add(spawnId);
    }
    public void clearSpawnIds() { this.spawnIds.clear(); }

    /**
     * Values below one second become one, so 0 gives 20 ticks.
     */
    public void setWaveIntervalSeconds(int seconds) {
        seconds = Math.max(1, seconds);
        this.waveIntervalTicks = seconds * 20;
    }

    public void setWaveSize(int waveSize) { this.waveSize = Math.max(1, waveSize); }

    public void setWaveSizePerWave(int waveSizePerWave) { this.waveSizePerWave = Math.max(0, waveSizePerWave); }

    public void setMaxWaveSize(int maxWaveSize) { this.maxWaveSize = Math.max(1, maxWaveSize); }

    /**
     * Not clamped and may be negative, which shrinks the gap each wave; scaledIntervalTicks
     * enforces minIntervalTicks.
     */
    public void setIntervalDeltaSecondsPerWave(int deltaSeconds) {
        this.intervalDeltaTicksPerWave = deltaSeconds * 20;
    }

    public void setMinIntervalSeconds(int seconds) {
        seconds = Math.max(1, seconds);
        this.minIntervalTicks = seconds * 20;
    }

    /**
     * Same schedule reset as enable, but leaves enabled and the alive set untouched.
     */
    public void resetWaveNumber() {
        this.waveNumber = 0;
        this.nextWaveAtTick = match.getTicksElapsed();
        this.waitingForClear = false;
        this.delayAfterClearTicks = 0;
    }

    public void setMaxAlive(int maxAlive) { this.maxAlive = Math.max(1, maxAlive); }

    public void setBalance(GameConfig.ZombieBalance balance) {
        if (balance == null) return;
        this.balance = balance;
        this.balance.normalize();
    }

    /**
     * Keeps at most one override per wave number by removing any existing entry first. Waves are
     * one-based, so zero or below is ignored.
     */
    public void setWaveOverride(GameConfig.WaveOverride override) {
        if (override == null || override.wave <= 0) return;
        this.waveOverrides.removeIf(o -> o != null && o.wave == override.wave);
        this.waveOverrides.add(override);
    }

    public void clearWaveOverride(int wave) {
        this.waveOverrides.removeIf(o -> o != null && o.wave == wave);
    }

    public void clearWaveOverrides() { this.waveOverrides.clear(); }

    public void clearEntityTypes() { this.entityTypes.clear(); this.rrIndex = 0; }

    /**
     * Returns true for an accepted id even when it was already listed; duplicates are not added
     * again.
     */
    public boolean addEntityType(ResourceLocation id) {
        if (id == null) return false;
        if (!BuiltInRegistries.f_256780_.m_7804_(id)) return false;
        if (!this.entityTypes.contains(id)) this.entityTypes.add(id);
        return true;
    }

    /**
     * Each call does at most one step after pruning: finish a clear, postpone, or dispatch a whole
     * wave. It returns early unless enabled, running, and at least one spawn resolves.
     */
    public void tick(MinecraftServer server) {
        if (!enabled) return;
        if (server == null) return;
        if (match == null || match.config == null) return;
        if (match.phase != MatchPhase.RUNNING) return;

        List<SpawnConfig> spawns = resolveSpawns();
        if (spawns.isEmpty()) return;

        pruneAlive(server);

        int now = match.getTicksElapsed();

        // Spawning waits for a later call. The next wave is set at least one tick ahead, and the
        // shop is shown once per clear.
        if (waitingForClear) {
            if (!alive.isEmpty()) return;
            waitingForClear = false;
            nextWaveAtTick = now + Math.max(1, delayAfterClearTicks);
            delayAfterClearTicks = 0;

            announceToPlayers(server, Component.m_237113_("Wave cleared. Next wave soon...").m_130940_(ChatFormatting.GRAY), true);
            showShopMenu(server);
            return;
        }

        if (now < nextWaveAtTick) return;

        if (entityTypes.isEmpty()) {
            // With no entity types, the check and its warning repeat every 40 ticks.
            nextWaveAtTick = now + 40;
            announceToPlayers(server, Component.m_237113_("WAVES: No enemy types configured").m_130940_(ChatFormatting.RED), true);
            return;
        }

        int waveIndex = waveNumber;
        int waveDisplay = waveIndex + 1;

        // With the defaults (size 5, +2 per wave, 600-tick interval, zero delta), wave index 3
        // wants 5+3*2 = 11 entities and keeps a 600-tick gap.
        int desiredThisWave = scaledWaveSize(waveIndex);
        int intervalAfterClear = scaledIntervalTicks(waveIndex);

        // The maxAlive room trims the wave, and the trimmed part is never spawned later. If
        // nothing fits, the wave is retried in 20 ticks without advancing waveNumber.
        int canSpawn = Math.max(0, maxAlive - alive.size());
        int toSpawn = Math.min(desiredThisWave, canSpawn);
        if (toSpawn <= 0) {
            nextWaveAtTick = now + 20;
            return;
        }

        announceToPlayers(server, Component.m_237113_("Wave " + waveDisplay).m_130940_(ChatFormatting.GOLD), true);

        RandomSource rng = server.m_129783_() != null ? server.m_129783_().m_213780_() : RandomSource.m_216327_();
        for (int i = 0; i < toSpawn; i++) {
            // Each entity picks a spawn point at random, while entity types rotate through rrIndex
            // across waves.
            SpawnConfig spawn = spawns.get(rng.m_188503_(spawns.size()));

            ServerLevel level = resolveLevel(server, spawn.dimension);
            // An unresolvable dimension or failed creation skips that slot without a retry, so a
            // wave can come out smaller than toSpawn.
            if (level == null) continue;

            ResourceLocation typeId = entityTypes.get(Math.floorMod(rrIndex++, entityTypes.size()));
            EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(typeId);
            Entity e = type.m_20615_(level);
            if (e == null) continue;

            BlockPos base = BlockPos.m_274561_(spawn.x, spawn.y, spawn.z);
            level.m_46865_(base);

            // Offsets x and z by up to 3 blocks either way from the block centre; y stays at the
            // spawn's height.
            double dx = (rng.m_188500_() - 0.5) * 6.0;
            double dz = (rng.m_188500_() - 0.5) * 6.0;
            double x = spawn.x + 0.5 + dx;
            double y = spawn.y;
            double z = spawn.z + 0.5 + dz;
            float yaw = rng.m_188501_() * 360.0f;

            e.m_7678_(x, y, z, yaw, 0.0f);
            e.getPersistentData().m_128379_(TAG_WAVE, true);
            e.getPersistentData().m_128359_(TAG_GAME, match.config.id);

            boolean ok = level.m_7967_(e);
            // Only accepted entities get balance applied and are tracked; rejected ones are only
            // logged.
            if (ok) {
                applyWaveBalance(e, waveIndex);
                alive.add(e.m_20148_());
            } else {
                WarfrontsMod.LOGGER.warn("Wave spawn failed: {}", typeId);
            }
        }

        // After a wave is dispatched, wait until the field is clear, then apply the configured gap.
        waveNumber++;
        // The wave counts as dispatched even if fewer entities spawned, or none. With nothing
        // tracked, the next tick treats the field as clear.
        waitingForClear = true;
        delayAfterClearTicks = intervalAfterClear;
    }

    /**
     * Players who are missing or not found on the server's player list are skipped.
     */
    private void announceToPlayers(MinecraftServer server, Component msg, boolean actionBar) {
        if (server == null || match == null || msg == null) return;
        for (PlayerMatchState ps : match.playerStates()) {
            if (ps == null) continue;
            ServerPlayer p = server.m_6846_().m_11259_(ps.playerId);
            if (p == null) continue;
            p.m_5661_(msg, actionBar);
        }
    }

    /**
     * Computed in long so large indexes cannot overflow, then clamped to between 1 and
     * maxWaveSize. With size 5, +2 per wave and a cap of 40, index 17 gives 39 and index 18 gives
     * 41, which is capped to 40.
     */
    private int scaledWaveSize(int waveIndex) {
        long scaled = this.waveSize + ((long) waveIndex * this.waveSizePerWave);
        int s = (int) Math.max(1, Math.min(Integer.MAX_VALUE, scaled));
        return Math.min(s, this.maxWaveSize);
    }

    /**
     * Uses the same long arithmetic and never returns less than minIntervalTicks. From 600 with
     * -40 per wave and a floor of 100, index 12 gives 120 and index 13 gives 80, which is raised
     * to 100.
     */
    private int scaledIntervalTicks(int waveIndex) {
        long scaled = this.waveIntervalTicks + ((long) waveIndex * this.intervalDeltaTicksPerWave);
        int t = (int) Math.max(1, Math.min(Integer.MAX_VALUE, scaled));
        return Math.max(this.minIntervalTicks, t);
    }

    private void pruneAlive(ServerLevel level) {
        alive.removeIf(id -> {
            Entity e = level.m_8791_(id);
            return e == null || !e.m_6084_();
        });
    }

    /**
     * Runs only in WAVES mode with a non-empty shop. Each online player gets a header with their
     * cash, then one line per item with a non-blank item string. An item is unlocked when its
     * minWave (at least 1) is no more than the waves cleared. Unlocked lines are coloured and
     * clickable, running the buy command with the item's id or a slug of its display name.
     */
    private void showShopMenu(MinecraftServer server) {
        if (server == null || match == null || match.config == null) return;
        if (match.config.mode != GameConfig.Mode.WAVES) return;
        if (match.config.waves == null || match.config.waves.shop == null || match.config.waves.shop.isEmpty()) return;

        // waveNumber was incremented at dispatch, so here it equals the number of waves cleared.
        int waveCleared = waveNumber;
        for (PlayerMatchState ps : match.playerStates()) {
            if (ps == null) continue;
            ServerPlayer p = server.m_6846_().m_11259_(ps.playerId);
            if (p == null) continue;

            p.m_213846_(Component.m_237113_("Shop (Wave " + waveCleared + ")  Cash: $" + ps.cash).m_130940_(ChatFormatting.GOLD));
            for (GameConfig.ShopItem item : match.config.waves.shop) {
                if (item == null || item.item == null || item.item.isBlank()) continue;
                String name = itemDisplayName(item.item);
                boolean unlocked = waveCleared >= Math.max(1, item.minWave);
                String id = (item.id != null && !item.id.isBlank()) ? item.id : safeId(name);
                MutableComponent line = Component.m_237113_("- " + name + "  $" + item.cost + "  (wave " + Math.max(1, item.minWave) + "+)")
                        .m_130940_(unlocked ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY);
                if (unlocked) {
                    String cmd = "/warfronts shop buy " + id;
                    line.m_6270_(line.m_7383_()
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cmd))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Click to buy"))));
                }
                p.m_213846_(line);
            }
        }
    }

    private String itemDisplayName(String snbt) {
        ItemStack stack = LoadoutSystem.deserializeStackSafe(snbt);
        if (stack == null || stack.m_41619_()) return "(invalid)";
        return stack.m_41786_().getString();
    }

    private static String safeId(String name) {
        if (name == null) return "item";
        // Lowercases the name and turns each run of non-alphanumerics into one underscore, so
        // "Iron Sword" gives "iron_sword".
        String s = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        if (s.isBlank()) s = "item";
        return s;
    }

    /**
     * Looks up each UUID in every level and drops it when no level finds the entity or the found
     * entity fails its liveness check.
     */
    private void pruneAlive(MinecraftServer server) {
        if (server == null) return;
        alive.removeIf(id -> {
            Entity e = null;
            for (ServerLevel level : server.m_129785_()) {
                e = level.m_8791_(id);
                if (e != null) break;
            }
            return e == null || !e.m_6084_();
        });
    }

    /**
     * Non-living entities are left as they are. Each found attribute is scaled from its current
     * value by the matching multiplier, and after the first one the entity's current health is set
     * to the new value.
     */
    private void applyWaveBalance(Entity e, int waveIndex) {
        if (!(e instanceof LivingEntity le)) return;

        int waveNum = waveIndex + 1;
        BalanceValues vals = resolveBalance(waveNum);
        if (vals == null) return;

        AttributeInstance health = le.m_21051_(Attributes.f_22276_);
        if (health != null) {
            double base = health.m_22115_();
            double newMax = Math.max(0.1, base * vals.healthMult);
            health.m_22100_(newMax);
            le.m_21153_((float) health.m_22115_());
        }

        AttributeInstance dmg = le.m_21051_(Attributes.f_22281_);
        if (dmg != null) {
            double base = dmg.m_22115_();
            dmg.m_22100_(Math.max(0.0, base * vals.damageMult));
        }

        AttributeInstance speed = le.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            double base = speed.m_22115_();
            speed.m_22100_(Math.max(0.0, base * vals.speedMult));
        }
    }

    /**
     * Multipliers grow linearly from the base values; for example, base 1.0 with +0.1 per wave
     * gives 1.3 at wave 4. The first override for that wave replaces each multiplier it sets.
     * Results are clamped to 0.1–100 for health and 0–100 for the others.
     */
    private BalanceValues resolveBalance(int waveNum) {
        double health = balance.healthBaseMult + (balance.healthPerWave * Math.max(0, waveNum - 1));
        double damage = balance.damageBaseMult + (balance.damagePerWave * Math.max(0, waveNum - 1));
        double speed = balance.speedBaseMult + (balance.speedPerWave * Math.max(0, waveNum - 1));

        for (GameConfig.WaveOverride o : waveOverrides) {
            if (o == null || o.wave != waveNum) continue;
            if (o.healthMult != null) health = o.healthMult;
            if (o.damageMult != null) damage = o.damageMult;
            if (o.speedMult != null) speed = o.speedMult;
            break;
        }

        BalanceValues out = new BalanceValues();
        out.healthMult = clamp(health, 0.1, 100.0);
        out.damageMult = clamp(damage, 0.0, 100.0);
        out.speedMult = clamp(speed, 0.0, 100.0);
        return out;
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }

    private static final class BalanceValues {
        double healthMult;
        double damageMult;
        double speedMult;
    }

    /**
     * Null and disabled spawns are always skipped, and matching ignores case. In list mode a spawn
     * appears once per matching id, which weights it in the random pick. A single spawnId yields
     * only its first match. Team mode excludes spawns whose team is null or "neutral".
     */
    private List<SpawnConfig> resolveSpawns() {
        List<SpawnConfig> out = new ArrayList<>();
        if (match.config.spawns == null) return out;

        if (!spawnIds.isEmpty()) {
            for (String id : spawnIds) {
                if (id == null || id.isBlank()) continue;
                for (SpawnConfig s : match.config.spawns) {
                    if (s == null || !s.enabled) continue;
                    if (s.spawnId != null && s.spawnId.equalsIgnoreCase(id)) out.add(s);
                }
            }
            return out;
        }

        if (spawnId != null && !spawnId.isBlank()) {
            for (SpawnConfig s : match.config.spawns) {
                if (s == null || !s.enabled) continue;
                if (s.spawnId != null && s.spawnId.equalsIgnoreCase(spawnId)) {
                    out.add(s);
                    return out;
                }
            }
            return out;
        }

        if (spawnTeamId == null || spawnTeamId.isBlank()) return out;
        for (SpawnConfig s : match.config.spawns) {
            if (s == null || !s.enabled) continue;
            if (s.teamId == null || s.teamId.equalsIgnoreCase("neutral")) continue;
            if (s.teamId.equalsIgnoreCase(spawnTeamId)) out.add(s);
        }
        return out;
    }

    /**
     * A null or blank dimension falls back to the overworld, and an unparseable id returns null.
     */
    private static ServerLevel resolveLevel(MinecraftServer server, String dimensionId) {
        if (server == null) return null;
        String dim = (dimensionId == null || dimensionId.isBlank()) ? "minecraft:overworld" : dimensionId;
        ResourceLocation rl = ResourceLocation.m_135820_(dim);
        if (rl == null) return null;
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, rl);
        return server.m_129880_(key);
    }

}
