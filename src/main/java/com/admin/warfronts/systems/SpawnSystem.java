/*
 * Turns the spawn and battlefield-point entries in the match config into deploy and respawn
 * choices for a player, and moves players into or out of play. Spawn ids are resolved through
 * resolveSpawn, which both the single-spawn state lookup and deploy use. The two list builders
 * repeat the same team, neutral and ownership filters to build UI rows. Whether a location is safe
 * is judged by isUnsafeForTeam, which looks for nearby enemy participants not marked dead.
 * prepareForRespawn puts a player in spectator mode, and deploy later returns them to a playable
 * game mode and re-equips them.
 */
package com.admin.warfronts.systems;

import com.admin.warfronts.config.ClassType;
import com.admin.warfronts.config.CommonConfig;
import com.admin.warfronts.config.PointConfig;
import com.admin.warfronts.config.SpawnConfig;
import com.admin.warfronts.network.S2COpenDeployScreen;
import com.admin.warfronts.network.S2COpenRespawnUI;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.PlayerMatchState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class SpawnSystem {

    /**
     * The owning match. Its config, player states and loadout system are read on every call, so
     * results follow the current config and team assignments.
     */
    private final MatchInstance match;

    public SpawnSystem(MatchInstance match) {
        this.match = match;
    }

    /**
     * Puts a dead player into a waiting state: refilled stats, spectator mode with zero motion, an
     * optional move to the battlefield camera, and cleared combat and out-of-bounds tracking.
     */
    public void prepareForRespawn(ServerPlayer player) {
        // Full reset
        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(5.0f);

        // Keep dead-ish state; spectator, no collisions
        player.m_143403_(GameType.SPECTATOR);
        // Motion is zeroed so the player does not keep drifting after switching to spectator.
        player.m_20334_(0, 0, 0);
        player.f_19789_ = 0.0f;

        // On death/respawn screen, position the player at the battlefield corner camera pose.
        // (Player will still spawn in a deployed location; this is only to avoid "floating" at death pos.)
        if (this.match.config == null || this.match.config.battlefield == null || !this.match.config.battlefield.enabled) {
            // No configured battlefield camera: do not reposition the player.
        } else {
        var bf = this.match.config.battlefield;
        // The configured battlefield dimension is preferred. If it does not resolve to a loaded
        // level, the player stays in their current level but is still moved to the camera
        // coordinates.
        ServerLevel anchor = matchServerLevel(bf.dimension);
        ServerLevel target = anchor != null ? anchor : player.m_284548_();

        double tx = bf.hasRespawnCamera ? bf.respawnCamX : bf.centerX();
        // Without an explicit camera, the pose is the battlefield centre raised to at least 8
        // blocks above its top. For example, maxY 80 and centre Y 60 give ty = max(88, 60) = 88.
        double ty = bf.hasRespawnCamera ? bf.respawnCamY : Math.max(bf.maxY + 8.0, bf.centerY());
        double tz = bf.hasRespawnCamera ? bf.respawnCamZ : bf.centerZ();

        // The current yaw and pitch are passed through, so only the position changes.
        player.m_8999_(target, tx, ty, tz, player.m_146908_(), player.m_146909_());
        }

        // Clearing these means the next life starts with no recorded attacker and a fresh
        // out-of-bounds count and warning.
        var ps = this.match.getPlayerState(player.m_20148_());
        if (ps != null) {
            ps.lastAttackerId = null;
            ps.lastAttackedAtMs = 0L;

            ps.outOfBoundsTicks = 0;
            ps.outOfBoundsWarned = false;
        }
    }

    /**
     * Hard-freeze a player for post-match UI.
     */
    public void freezePlayerPostMatch(ServerPlayer player) {
        // No movement
        player.m_20334_(0, 0, 0);

        // Spectator keeps the player from being pushed around / colliding.
        player.m_143403_(GameType.SPECTATOR);
    }

    /**
     * Returns the deploy state of a spawn or point id as this team would see it. Returns null when
     * the id does not resolve, the spawn is disabled, or the spawn belongs to another team. Points
     * owned by another team resolve to UNAVAILABLE rather than null.
     */
    public S2COpenDeployScreen.SpawnState getSpawnStateForPlayer(String spawnId, String teamId) {
        ResolvedSpawn rs = resolveSpawn(spawnId, teamId);
        return rs != null ? rs.state : null;
    }

    /**
     * Deploys without unsafe confirmation, so an UNSAFE spawn is refused.
     */
    public boolean deploy(ServerPlayer player, String spawnId, ClassType selectedClass, int mainIdx, int sideIdx, int gadgetIdx, int bonusIdx, int foodIdx) {
        return deploy(player, spawnId, selectedClass, mainIdx, sideIdx, gadgetIdx, bonusIdx, foodIdx, false);
    }

    /**
     * Validates the chosen spawn for the player's team, then moves the player there, sets the
     * match game mode, refills them, applies the loadout and default armor, and marks them alive.
     * Returns false, with the player left untouched, when the spawn does not resolve, is
     * UNAVAILABLE, is UNSAFE without allowUnsafe, or has no level.
     */
    public boolean deploy(ServerPlayer player, String spawnId, ClassType selectedClass, int mainIdx, int sideIdx, int gadgetIdx, int bonusIdx, int foodIdx, boolean allowUnsafe) {
        PlayerMatchState ps = this.match.getPlayerState(player.m_20148_());
        // A player with no match state is treated as team "". That only matches entries whose team
        // id is empty, or neutral spawns when those are allowed.
        String teamId = ps != null ? ps.teamId : "";

        ResolvedSpawn rs = resolveSpawn(spawnId, teamId);
        if (rs == null) return false;
        if (rs.state == S2COpenDeployScreen.SpawnState.UNAVAILABLE) {
            // unavailable should not be deployable
            return false;
        }

        // Unsafe requires explicit confirmation
        if (rs.state == S2COpenDeployScreen.SpawnState.UNSAFE && !allowUnsafe) {
            return false;
        }

        if (rs.state != S2COpenDeployScreen.SpawnState.AVAILABLE && rs.state != S2COpenDeployScreen.SpawnState.UNSAFE) {
            return false;
        }

        // available or unsafe-with-confirm, continue with deploy

        ServerLevel target = resolveLevel(player, rs.dimension);
        if (target == null) {
            return false;
        }

        // Block coordinates are shifted to the block centre on X and Z only. For example, a spawn
        // at x=10, z=-4 puts the player at 10.5, -3.5. Points use their computed centre, which
        // also gets the 0.5 added.
        player.m_8999_(target, rs.x + 0.5, rs.y, rs.z + 0.5, rs.yaw, rs.pitch);

        // Set game type based on config
        if (CommonConfig.get().matchAdventureMode) {
            player.m_143403_(GameType.ADVENTURE);
        } else {
            player.m_143403_(GameType.SURVIVAL);
        }

        // Deploy baseline
        player.m_21153_(player.m_21233_());
        player.m_21219_();

        // Equip loadout
        if (this.match.loadoutSystem != null && selectedClass != null) {
            String gameId = this.match.config != null ? this.match.config.id : null;
            // The loadout runs only when a class was chosen. The indices are passed on as
            // received, so range handling rests with the loadout system.
            this.match.loadoutSystem.applySelections(gameId, player, selectedClass, mainIdx, sideIdx, gadgetIdx, bonusIdx, foodIdx);
        }

        // Armor is applied after the loadout, so without overwrite it only fills slots the loadout
        // left empty.
        applyDefaultArmorIfConfigured(player);

        // Mark alive
        ps = this.match.getPlayerState(player.m_20148_());
        if (ps != null) {
            ps.dead = false;
            ps.respawnTicksRemaining = 0;

            ps.lastAttackerId = null;
            ps.lastAttackedAtMs = 0L;
        }

        return true;
    }

    /**
     * Fills armor slots from SNBT strings in the common config, and only when default armor is
     * enabled. Each slot is handled on its own, so a blank entry for one slot leaves the others
     * unaffected.
     */
    private void applyDefaultArmorIfConfigured(ServerPlayer player) {
        if (player == null) return;
        CommonConfig cfg = CommonConfig.get();
        if (cfg == null || !cfg.defaultArmorEnabled) return;

        boolean overwrite = cfg.defaultArmorOverwrite;

        // Apply default armor per-slot (only fill empty slots unless overwrite is enabled)
        applyArmorSlot(player, net.minecraft.world.entity.EquipmentSlot.HEAD, cfg.defaultArmorHelmet, overwrite);
        applyArmorSlot(player, net.minecraft.world.entity.EquipmentSlot.CHEST, cfg.defaultArmorChestplate, overwrite);
        applyArmorSlot(player, net.minecraft.world.entity.EquipmentSlot.LEGS, cfg.defaultArmorLeggings, overwrite);
        applyArmorSlot(player, net.minecraft.world.entity.EquipmentSlot.FEET, cfg.defaultArmorBoots, overwrite);
    }

    /**
     * Leaves the slot alone when the SNBT is blank, when overwrite is off and the slot already
     * holds an item, or when the string deserializes to an empty stack. A bad entry therefore
     * never clears existing armor.
     */
    private static void applyArmorSlot(ServerPlayer player, net.minecraft.world.entity.EquipmentSlot slot, String snbt, boolean overwrite) {
        if (player == null || slot == null) return;
        if (snbt == null || snbt.isBlank()) return;

        if (!overwrite) {
            ItemStack existing = player.m_6844_(slot);
            if (!existing.m_41619_()) return;
        }

        ItemStack st = LoadoutSystem.deserializeStackSafe(snbt);
        if (st.m_41619_()) return;

        player.m_8061_(slot, st);
    }

    /**
     * Builds the deploy-screen rows: enabled spawns of the player's team, plus neutral ones when
     * allowed, each marked AVAILABLE or UNSAFE. These are followed by every battlefield point with
     * a non-null id. Unowned points are listed as UNAVAILABLE so the screen can show them without
     * allowing a deploy. deploy rechecks all of this through resolveSpawn.
     */
    public List<S2COpenDeployScreen.SpawnInfo> getDeploySpawnInfosForPlayer(ServerPlayer player) {
        PlayerMatchState ps = this.match.getPlayerState(player.m_20148_());
        String teamId = ps != null ? ps.teamId : "";

        List<S2COpenDeployScreen.SpawnInfo> out = new ArrayList<>();
        if (this.match.config.spawns != null) {
            for (SpawnConfig s : this.match.config.spawns) {
                if (s == null || !s.enabled) continue;
                boolean teamOk = s.teamId != null && s.teamId.equalsIgnoreCase(teamId);
                boolean neutralOk = CommonConfig.get().allowNeutralSpawns && s.teamId != null && s.teamId.equalsIgnoreCase("neutral");
                if (!teamOk && !neutralOk) continue;

                S2COpenDeployScreen.SpawnInfo info = new S2COpenDeployScreen.SpawnInfo();
                info.spawnId = s.spawnId;
                info.name = s.name != null ? s.name : s.spawnId;
                info.teamId = s.teamId;
                info.dimension = s.dimension;
                info.x = s.x; info.y = s.y; info.z = s.z;
                info.state = isUnsafeForTeam(s.dimension, s.x, s.y, s.z, teamId)
                    ? S2COpenDeployScreen.SpawnState.UNSAFE
                    : S2COpenDeployScreen.SpawnState.AVAILABLE;
                out.add(info);
            }
        }

        // Include battlefield points as spawns (point:<id>)
        if (this.match.config.points != null) {
            for (PointConfig p : this.match.config.points) {
                if (p == null || p.pointId == null) continue;
                S2COpenDeployScreen.SpawnInfo info = new S2COpenDeployScreen.SpawnInfo();
                // The prefixed id is what the client sends back, and resolveSpawn strips the
                // prefix to find the point again. For example, point id "alpha" becomes
                // "point:alpha".
                info.spawnId = POINT_PREFIX + p.pointId;
                info.name = p.name != null ? p.name : p.pointId;
                // An unowned point reports team "" rather than null.
                info.teamId = p.ownerTeamId != null ? p.ownerTeamId : "";
                info.dimension = p.dimension;
                info.x = p.centerX();
                info.y = p.centerY();
                info.z = p.centerZ();

                // Only allow deploying to points you currently own
                boolean ownedByTeam = p.ownerTeamId != null && p.ownerTeamId.equalsIgnoreCase(teamId);
                if (!ownedByTeam) {
                    info.state = S2COpenDeployScreen.SpawnState.UNAVAILABLE;
                } else {
                    info.state = isUnsafeForTeam(p.dimension, info.x, info.y, info.z, teamId)
                        ? S2COpenDeployScreen.SpawnState.UNSAFE
                        : S2COpenDeployScreen.SpawnState.AVAILABLE;
                }
                out.add(info);
            }
        }

        return out;
    }

    /**
     * Builds rows for the respawn UI from enabled team spawns and allowed neutral spawns only.
     * Battlefield points are not included, and safety is a plain unsafe flag instead of a state.
     */
    public List<S2COpenRespawnUI.SpawnInfo> getSpawnInfosForPlayer(ServerPlayer player) {
        PlayerMatchState ps = this.match.getPlayerState(player.m_20148_());
        String teamId = ps != null ? ps.teamId : "";

        List<S2COpenRespawnUI.SpawnInfo> out = new ArrayList<>();
        if (this.match.config.spawns != null) {
            for (SpawnConfig s : this.match.config.spawns) {
                if (s == null || !s.enabled) continue;
                boolean teamOk = s.teamId != null && s.teamId.equalsIgnoreCase(teamId);
                boolean neutralOk = CommonConfig.get().allowNeutralSpawns && s.teamId != null && s.teamId.equalsIgnoreCase("neutral");
                if (!teamOk && !neutralOk) continue;

                S2COpenRespawnUI.SpawnInfo info = new S2COpenRespawnUI.SpawnInfo();
                info.spawnId = s.spawnId;
                info.name = s.name != null ? s.name : s.spawnId;
                info.teamId = s.teamId;
                info.dimension = s.dimension;
                info.x = s.x; info.y = s.y; info.z = s.z;
                info.unsafe = isUnsafeForTeam(s.dimension, s.x, s.y, s.z, teamId);
                out.add(info);
            }
        }
        return out;
    }

    /**
     * Reports a location as unsafe when any player inside a cube of side 2×radius around it has a
     * match state not marked dead and a team other than teamId, compared ignoring case. For
     * example, radius 16 at (100, 64, 100) checks the box from (84, 48, 84) to (116, 80, 116). A
     * radius of 0 or less, or a dimension with no loaded level, counts as safe. Players without a
     * match state are ignored.
     */
    private boolean isUnsafeForTeam(String dimensionId, double x, double y, double z, String teamId) {
        double radius = CommonConfig.get().spawnUnsafeRadius;
        if (radius <= 0) return false;

        ServerLevel level = matchServerLevel(dimensionId);
        if (level == null) return false;

        AABB aabb = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        List<ServerPlayer> players = level.m_6443_(ServerPlayer.class, aabb, p -> p.m_6084_());
        for (ServerPlayer p : players) {
            PlayerMatchState ops = this.match.getPlayerState(p.m_20148_());
            if (ops == null || ops.dead) continue;
            if (!ops.teamId.equalsIgnoreCase(teamId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result of resolving a spawn id: where to place the player, the facing to use, and the
     * deploy state for the asking team.
     */
    private static final class ResolvedSpawn {
        String dimension;
        double x, y, z;
        float yaw, pitch;
        S2COpenDeployScreen.SpawnState state;
    }

    private static final String POINT_PREFIX = "point:";

    /**
     * Turns a client spawn id into a location and state. Ids starting with "point:" in any case
     * look up the rest of the id as a point, also ignoring case, so "Point:Alpha" finds point
     * "alpha". Points always get yaw 0 and pitch 0. Other ids must name an enabled spawn of the
     * team or an allowed neutral spawn, otherwise null is returned. Blank or unknown ids also give
     * null.
     */
    private ResolvedSpawn resolveSpawn(String spawnId, String teamId) {
        if (spawnId == null || spawnId.isBlank()) return null;

        // Battlefield points are stored as spawnId="point:<pointId>" so the client can send a single string.
        if (spawnId.regionMatches(true, 0, POINT_PREFIX, 0, POINT_PREFIX.length())) {
            String pointId = spawnId.substring(POINT_PREFIX.length());
            PointConfig p = findPoint(pointId);
            if (p == null) return null;

            ResolvedSpawn rs = new ResolvedSpawn();
            rs.dimension = p.dimension;
            rs.x = p.centerX();
            rs.y = p.centerY();
            rs.z = p.centerZ();
            rs.yaw = 0f;
            rs.pitch = 0f;

            // Only allow deploying to points you currently own
            boolean ownedByTeam = p.ownerTeamId != null && p.ownerTeamId.equalsIgnoreCase(teamId);
            // An unowned point returns a result marked UNAVAILABLE instead of null, so callers can
            // tell an existing but blocked point from a bad id.
            if (!ownedByTeam) {
                rs.state = S2COpenDeployScreen.SpawnState.UNAVAILABLE;
                return rs;
            }

            rs.state = isUnsafeForTeam(p.dimension, rs.x, rs.y, rs.z, teamId)
                ? S2COpenDeployScreen.SpawnState.UNSAFE
                : S2COpenDeployScreen.SpawnState.AVAILABLE;
            return rs;
        }

        SpawnConfig s = findSpawn(spawnId);
        if (s == null || !s.enabled) return null;

        boolean teamOk = s.teamId != null && s.teamId.equalsIgnoreCase(teamId);
        boolean neutralOk = CommonConfig.get().allowNeutralSpawns && s.teamId != null && s.teamId.equalsIgnoreCase("neutral");
        if (!teamOk && !neutralOk) return null;

        ResolvedSpawn rs = new ResolvedSpawn();
        rs.dimension = s.dimension;
        rs.x = s.x;
        rs.y = s.y;
        rs.z = s.z;
        rs.yaw = s.yaw;
        rs.pitch = s.pitch;

        rs.state = isUnsafeForTeam(s.dimension, s.x, s.y, s.z, teamId) ? S2COpenDeployScreen.SpawnState.UNSAFE : S2COpenDeployScreen.SpawnState.AVAILABLE;
        return rs;
    }

    /**
     * A linear, case-insensitive search. If ids repeat, the first match wins.
     */
    private PointConfig findPoint(String pointId) {
        if (pointId == null || this.match.config.points == null) return null;
        for (PointConfig p : this.match.config.points) {
            if (p == null || p.pointId == null) continue;
            if (p.pointId.equalsIgnoreCase(pointId)) return p;
        }
        return null;
    }

    /**
     * The same search over spawns. Disabled spawns are still returned here and rejected by the
     * caller.
     */
    private SpawnConfig findSpawn(String spawnId) {
        if (spawnId == null || this.match.config.spawns == null) return null;
        for (SpawnConfig s : this.match.config.spawns) {
            if (s == null || s.spawnId == null) continue;
            if (s.spawnId.equalsIgnoreCase(spawnId)) return s;
        }
        return null;
    }

    /**
     * Uses the spawn's dimension when it names a loaded level; otherwise the player stays in their
     * current level.
     */
    private ServerLevel resolveLevel(ServerPlayer player, String dimensionId) {
        ServerLevel level = matchServerLevel(dimensionId);
        return level != null ? level : player.m_284548_();
    }

    /**
     * Turns a dimension id string into the server's level. Returns null when the id is null or
     * does not parse, when no server is running, or when no level exists for that key.
     */
    private ServerLevel matchServerLevel(String dimensionId) {
        if (dimensionId == null) return null;
        ResourceLocation rl = ResourceLocation.m_135820_(dimensionId);
        if (rl == null) return null;
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, rl);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null ? server.m_129880_(key) : null;
    }
}
