/*
 * Builds the Brigadier "game" command subtree for creating games, editing their saved configs,
 * starting and stopping matches, and joining or leaving them. Every config edit loads the
 * GameConfig fresh from WarfrontsCommands.gm(), changes fields, and saves it back, then reports
 * through ok or err and returns 1 on success or 0 on failure. The create, set, start and stop
 * branches call requireAdmin first, while join and leave only require a player source. Two static
 * maps keep per-player corner positions between invocations, so corner1 and corner2 must run
 * before boundsCorners can use them.
 */
package com.admin.warfronts.commands;

import com.admin.warfronts.config.GameConfig;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.TeamState;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Static-only holder whose single entry point is register(); the constructor is private so it is
 * never instantiated.
 */
final class GameCommands {
    private GameCommands() {}

    /**
     * Corner picked by each player's corner1 command, keyed by player UUID; a new pick replaces
     * the old one, and this class only puts and reads entries, so they outlive a boundsCorners use
     * and any game id.
     */
    private static final Map<UUID, Corner> CORNER1 = new HashMap<>();
    /**
     * Second corner per player, filled by corner2 and read together with CORNER1 by boundsCorners.
     */
    private static final Map<UUID, Corner> CORNER2 = new HashMap<>();

    /**
     * Snapshot of a player's block position and dimension id string at the moment a corner command
     * ran.
     */
    private static final class Corner {
        final BlockPos pos;
        final String dimension;
        private Corner(BlockPos pos, String dimension) {
            this.pos = pos;
            this.dimension = dimension;
        }
    }

    /**
     * Assembles the tree leaf-first: each child node is fully configured, with its executes and
     * its own children, before being passed to then() on its parent. This is because Brigadier
     * builds the child node at the moment then() is called. The returned literal is not registered
     * here; the caller attaches it.
     */
    static LiteralArgumentBuilder<CommandSourceStack> register() {
        var root = Commands.m_82127_("game");
        // A bare "game" with no subcommand only prints usage and still counts as success.
        root.executes(ctx -> {
            WarfrontsCommands.ok(ctx.getSource(), "Usage: /warfronts game <create|set|start|stop|join|leave>");
            return 1;
        });

        var createCmd = Commands.m_82127_("create");
        var createId = Commands.m_82129_("id", WarfrontsCommands.idArg());
        // The mode text is uppercased before the enum lookup, so lowercase input matches an
        // uppercase constant; an unknown name makes valueOf throw IllegalArgumentException, which
        // the first catch turns into the list of accepted modes.
        var createMode = Commands.m_82129_("mode", WarfrontsCommands.idArg()).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            String modeStr = StringArgumentType.getString(ctx, "mode");
            try {
                GameConfig.Mode mode = GameConfig.Mode.valueOf(modeStr.toUpperCase());
                WarfrontsCommands.gm().createGame(id, mode);
                WarfrontsCommands.ok(ctx.getSource(), "Created game " + id + " (" + mode + ")");
                return 1;
            } catch (IllegalArgumentException e) {
                WarfrontsCommands.err(ctx.getSource(), "Unknown mode. Use CONQUEST, TDM, or WAVES");
                return 0;
            } catch (IOException e) {
                // Failures from createGame are relayed to the sender using only the exception's
                // message text.
                WarfrontsCommands.err(ctx.getSource(), e.getMessage());
                return 0;
            }
        });
        createId.then(createMode);
        createCmd.then(createId);
        root.then(createCmd);

        var setCmd = Commands.m_82127_("set");
        var setGameId = Commands.m_82129_("id", WarfrontsCommands.idArg());

        // Sets the starting ticket count. Like timelimit and killlimit, it only rewrites the saved
        // config; unlike teamName, it does not touch a match that is already running.
        setGameId.then(Commands.m_82127_("tickets")
                .then(Commands.m_82129_("num", WarfrontsCommands.posInt(1)).executes(ctx -> {
                    if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
                    String id = StringArgumentType.getString(ctx, "id");
                    int tickets = IntegerArgumentType.getInteger(ctx, "num");
                    try {
                        GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(id);
                        cfg.startTickets = tickets;
                        WarfrontsCommands.gm().saveGame(cfg);
                        WarfrontsCommands.ok(ctx.getSource(), "Updated tickets for " + id + " to " + tickets);
                        return 1;
                    } catch (IOException e) {
                        WarfrontsCommands.err(ctx.getSource(), e.getMessage());
                        return 0;
                    }
                })));

        // ====== timelimit (minutes) ======
        setGameId.then(Commands.m_82127_("timelimit")
                .then(Commands.m_82129_("minutes", WarfrontsCommands.posInt(0)).executes(ctx -> {
                    if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
                    String id = StringArgumentType.getString(ctx, "id");
                    int minutes = IntegerArgumentType.getInteger(ctx, "minutes");
                    try {
                        GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(id);
                        cfg.timeLimitMinutes = minutes;
                        WarfrontsCommands.gm().saveGame(cfg);
                        WarfrontsCommands.ok(ctx.getSource(), "Updated timelimit for " + id + " to " + minutes + " minutes");
                        return 1;
                    } catch (IOException e) {
                        WarfrontsCommands.err(ctx.getSource(), e.getMessage());
                        return 0;
                    }
                })));

        // ====== killlimit ======
        setGameId.then(Commands.m_82127_("killlimit")
                .then(Commands.m_82129_("num", WarfrontsCommands.posInt(1)).executes(ctx -> {
                    if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
                    String id = StringArgumentType.getString(ctx, "id");
                    int killLimit = IntegerArgumentType.getInteger(ctx, "num");
                    try {
                        GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(id);
                        cfg.killLimit = killLimit;
                        WarfrontsCommands.gm().saveGame(cfg);
                        WarfrontsCommands.ok(ctx.getSource(), "Updated killlimit for " + id + " to " + killLimit);
                        return 1;
                    } catch (IOException e) {
                        WarfrontsCommands.err(ctx.getSource(), e.getMessage());
                        return 0;
                    }
                })));

        // ====== teamName <teamId> <name...> ======
        setGameId.then(Commands.m_82127_("teamName")
                .then(Commands.m_82129_("teamId", WarfrontsCommands.idArg())
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(ctx -> {
                            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;

                            String id = StringArgumentType.getString(ctx, "id");
                            String teamId = StringArgumentType.getString(ctx, "teamId");
                            String name = StringArgumentType.getString(ctx, "name");
                            // The name is trimmed before saving, and a blank result is rejected
                            // before any config is loaded; for example, "  Red Team " is stored as
                            // "Red Team", while "   " gives an error.
                            if (name == null) name = "";
                            name = name.trim();
                            if (name.isBlank()) {
                                WarfrontsCommands.err(ctx.getSource(), "Team name cannot be blank");
                                return 0;
                            }

                            try {
                                GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(id);

                                GameConfig.TeamConfig team = null;
                                // Matches teamId case-insensitively and skips null entries or
                                // entries with a null id. The first match wins, and its stored id
                                // casing is what the reply and the live-match lookup use.
                                for (GameConfig.TeamConfig t : cfg.teams) {
                                    if (t == null || t.teamId == null) continue;
                                    if (t.teamId.equalsIgnoreCase(teamId)) {
                                        team = t;
                                        break;
                                    }
                                }
                                if (team == null) {
                                    WarfrontsCommands.err(ctx.getSource(), "Unknown teamId: " + teamId);
                                    return 0;
                                }

                                // Only the display name changes; the team's id stays the same, so
                                // joins by id are unaffected.
                                team.displayName = name;
                                WarfrontsCommands.gm().saveGame(cfg);

                                WarfrontsCommands.ok(ctx.getSource(), "Renamed team " + team.teamId + " to \"" + name + "\" in " + id);

                                // If match is running, refresh tab/scoreboard immediately
                                MatchInstance match = WarfrontsCommands.gm().getMatch(id);
                                // When a match for this id exists, the live TeamState gets the
                                // same name, and the scoreboard and tab list are refreshed at once
                                // using the source's server. Without a match, only the saved
                                // config changes.
                                if (match != null) {
                                    TeamState ts = match.getTeam(team.teamId);
                                    if (ts != null) ts.displayName = name;

                                    match.scoreSystem.updateScoreboard(ctx.getSource().m_81377_());
                                    match.tabListSystem.tick(ctx.getSource().m_81377_());
                                }
                                return 1;
                            } catch (IOException e) {
                                WarfrontsCommands.err(ctx.getSource(), e.getMessage());
                                return 0;
                            }
                        }))));

        // ====== bounds (explicit) ======
        var boundsCmd = Commands.m_82127_("bounds");
        // Six unbounded integer arguments are chained x1 through z2, and both executable endpoints
        // sit under z2.
        var x1Arg = Commands.m_82129_("x1", IntegerArgumentType.integer());
        var y1Arg = Commands.m_82129_("y1", IntegerArgumentType.integer());
        var z1Arg = Commands.m_82129_("z1", IntegerArgumentType.integer());
        var x2Arg = Commands.m_82129_("x2", IntegerArgumentType.integer());
        var y2Arg = Commands.m_82129_("y2", IntegerArgumentType.integer());
        var z2Arg = Commands.m_82129_("z2", IntegerArgumentType.integer());

        // Without a dimension argument, the bounds go into the dimension of the level the command
        // source is in. The values are written into the min and max fields in the order given,
        // then battlefield.normalize() runs before saving.
        z2Arg.executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            int x1 = IntegerArgumentType.getInteger(ctx, "x1");
            int y1 = IntegerArgumentType.getInteger(ctx, "y1");
            int z1 = IntegerArgumentType.getInteger(ctx, "z1");
            int x2 = IntegerArgumentType.getInteger(ctx, "x2");
            int y2 = IntegerArgumentType.getInteger(ctx, "y2");
            int z2 = IntegerArgumentType.getInteger(ctx, "z2");
            try {
                GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(id);
                cfg.normalize();
                // Older or partial configs may have no battlefield section, so one is created
                // before any field is set; setting bounds also turns the battlefield on.
                if (cfg.battlefield == null) cfg.battlefield = new GameConfig.BattlefieldConfig();
                cfg.battlefield.enabled = true;
                cfg.battlefield.dimension = ctx.getSource().m_81372_().m_46472_().m_135782_().toString();
                cfg.battlefield.minX = x1; cfg.battlefield.minY = y1; cfg.battlefield.minZ = z1;
                cfg.battlefield.maxX = x2; cfg.battlefield.maxY = y2; cfg.battlefield.maxZ = z2;
                cfg.battlefield.normalize();
                WarfrontsCommands.gm().saveGame(cfg);
                WarfrontsCommands.ok(ctx.getSource(), "Set battlefield bounds for " + id + " in " + cfg.battlefield.dimension);
                return 1;
            } catch (IOException e) {
                WarfrontsCommands.err(ctx.getSource(), e.getMessage());
                return 0;
            }
        });

        // Variant with an explicit dimension id. The text is parsed into a ResourceLocation, and a
        // null result is rejected before any config is loaded; the parsed form is what gets
        // stored, while the reply echoes the raw text.
        z2Arg.then(Commands.m_82129_("dimension", WarfrontsCommands.idArg()).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            String dim = StringArgumentType.getString(ctx, "dimension");
            ResourceLocation rl = ResourceLocation.m_135820_(dim);
            if (rl == null) {
                WarfrontsCommands.err(ctx.getSource(), "Invalid dimension id: " + dim);
                return 0;
            }
            int x1 = IntegerArgumentType.getInteger(ctx, "x1");
            int y1 = IntegerArgumentType.getInteger(ctx, "y1");
            int z1 = IntegerArgumentType.getInteger(ctx, "z1");
            int x2 = IntegerArgumentType.getInteger(ctx, "x2");
            int y2 = IntegerArgumentType.getInteger(ctx, "y2");
            int z2 = IntegerArgumentType.getInteger(ctx, "z2");
            try {
                GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(id);
                cfg.normalize();
                if (cfg.battlefield == null) cfg.battlefield = new GameConfig.BattlefieldConfig();
                cfg.battlefield.enabled = true;
                cfg.battlefield.dimension = rl.toString();
                cfg.battlefield.minX = x1; cfg.battlefield.minY = y1; cfg.battlefield.minZ = z1;
                cfg.battlefield.maxX = x2; cfg.battlefield.maxY = y2; cfg.battlefield.maxZ = z2;
                cfg.battlefield.normalize();
                WarfrontsCommands.gm().saveGame(cfg);
                WarfrontsCommands.ok(ctx.getSource(), "Set battlefield bounds for " + id + " in " + dim);
                return 1;
            } catch (IOException e) {
                WarfrontsCommands.err(ctx.getSource(), e.getMessage());
                return 0;
            }
        }));

        // Links the coordinate chain from the bottom up, only after z2Arg has both its executes
        // and its dimension child, so each parent is built with a complete subtree.
        y2Arg.then(z2Arg);
        x2Arg.then(y2Arg);
        z1Arg.then(x2Arg);
        y1Arg.then(z1Arg);
        x1Arg.then(y1Arg);
        boundsCmd.then(x1Arg);
        setGameId.then(boundsCmd);

        // ====== boundsHere radius ======
        setGameId.then(Commands.m_82127_("boundsHere")
                .then(Commands.m_82129_("radius", WarfrontsCommands.posInt(1)).executes(ctx -> {
                    if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
                    ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
                    if (player == null) return 0;
                    String id = StringArgumentType.getString(ctx, "id");
                    int r = IntegerArgumentType.getInteger(ctx, "radius");

                    try {
                        GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(id);
                        cfg.normalize();
                        if (cfg.battlefield == null) cfg.battlefield = new GameConfig.BattlefieldConfig();
                        cfg.battlefield.enabled = true;
                        cfg.battlefield.dimension = player.m_9236_().m_46472_().m_135782_().toString();
                        cfg.battlefield.minX = player.m_20185_() - r;
                        cfg.battlefield.maxX = player.m_20185_() + r;
                        cfg.battlefield.minZ = player.m_20189_() - r;
                        cfg.battlefield.maxZ = player.m_20189_() + r;
                        // Default height range
                        cfg.battlefield.minY = -64;
                        cfg.battlefield.maxY = 320;
                        cfg.battlefield.normalize();
                        WarfrontsCommands.gm().saveGame(cfg);
                        WarfrontsCommands.ok(ctx.getSource(), "Set battlefield bounds for " + id + " around your position (r=" + r + ")");
                        return 1;
                    } catch (IOException e) {
                        WarfrontsCommands.err(ctx.getSource(), e.getMessage());
                        return 0;
                    }
                })));

        // ====== corner1 / corner2 / boundsCorners ======
        setGameId.then(Commands.m_82127_("corner1").executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
            if (player == null) return 0;

            UUID playerId = player.m_20148_();
            Corner c = new Corner(player.m_20183_(), player.m_9236_().m_46472_().m_135782_().toString());
            CORNER1.put(playerId, c);
            WarfrontsCommands.ok(ctx.getSource(), "Set corner1 at " + c.pos.m_123341_() + " " + c.pos.m_123342_() + " " + c.pos.m_123343_());
            return 1;
        }));

        // Same as corner1 but fills CORNER2; the two can be set in either order.
        setGameId.then(Commands.m_82127_("corner2").executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
            if (player == null) return 0;

            UUID playerId = player.m_20148_();
            Corner c = new Corner(player.m_20183_(), player.m_9236_().m_46472_().m_135782_().toString());
            CORNER2.put(playerId, c);
            WarfrontsCommands.ok(ctx.getSource(), "Set corner2 at " + c.pos.m_123341_() + " " + c.pos.m_123342_() + " " + c.pos.m_123343_());
            return 1;
        }));

        // Turns the player's two stored corners into battlefield bounds; both must exist, or the
        // command fails with a hint naming the two corner subcommands.
        setGameId.then(Commands.m_82127_("boundsCorners").executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
            if (player == null) return 0;

            String gameId = StringArgumentType.getString(ctx, "id");
            UUID playerId = player.m_20148_();
            Corner c1 = CORNER1.get(playerId);
            Corner c2 = CORNER2.get(playerId);
            if (c1 == null || c2 == null) {
                WarfrontsCommands.err(ctx.getSource(), "Set both corners first: /warfronts game set " + gameId + " corner1 and corner2");
                return 0;
            }
            // A null dimension counts as a mismatch. Dimension ids are compared without regard to
            // case, and the first corner's id is the one stored.
            if (c1.dimension == null || c2.dimension == null || !c1.dimension.equalsIgnoreCase(c2.dimension)) {
                WarfrontsCommands.err(ctx.getSource(), "Corners must be in the same dimension");
                return 0;
            }

            try {
                GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(gameId);
                cfg.normalize();
                if (cfg.battlefield == null) cfg.battlefield = new GameConfig.BattlefieldConfig();
                cfg.battlefield.enabled = true;
                cfg.battlefield.dimension = c1.dimension;
                // Each axis takes min and max separately, so corner order does not matter. For
                // example, corners (10, 70, -5) and (-3, 60, 20) give min (-3, 60, -5) and max
                // (10, 70, 20).
                cfg.battlefield.minX = Math.min(c1.pos.m_123341_(), c2.pos.m_123341_());
                cfg.battlefield.minY = Math.min(c1.pos.m_123342_(), c2.pos.m_123342_());
                cfg.battlefield.minZ = Math.min(c1.pos.m_123343_(), c2.pos.m_123343_());
                cfg.battlefield.maxX = Math.max(c1.pos.m_123341_(), c2.pos.m_123341_());
                cfg.battlefield.maxY = Math.max(c1.pos.m_123342_(), c2.pos.m_123342_());
                cfg.battlefield.maxZ = Math.max(c1.pos.m_123343_(), c2.pos.m_123343_());
                cfg.battlefield.normalize();
                WarfrontsCommands.gm().saveGame(cfg);
                WarfrontsCommands.ok(ctx.getSource(),
                        "Set battlefield bounds from corners for " + gameId);
                return 1;
            } catch (IOException e) {
                WarfrontsCommands.err(ctx.getSource(), e.getMessage());
                return 0;
            }
        }));

        // ====== cameraHere ======
        setGameId.then(Commands.m_82127_("cameraHere").executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
            if (player == null) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            try {
                GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(id);
                cfg.normalize();
                if (cfg.battlefield == null) cfg.battlefield = new GameConfig.BattlefieldConfig();
                cfg.battlefield.hasRespawnCamera = true;
                cfg.battlefield.respawnCamX = player.m_20185_();
                cfg.battlefield.respawnCamY = player.m_20186_();
                cfg.battlefield.respawnCamZ = player.m_20189_();
                cfg.battlefield.dimension = player.m_9236_().m_46472_().m_135782_().toString();
                WarfrontsCommands.gm().saveGame(cfg);
                WarfrontsCommands.ok(ctx.getSource(), "Set respawn camera for " + id + " at your position");
                return 1;
            } catch (IOException e) {
                WarfrontsCommands.err(ctx.getSource(), e.getMessage());
                return 0;
            }
        }));

        // Attached only after every set child has been added to setGameId, because then() builds
        // the node at that point.
        setCmd.then(setGameId);
        root.then(setCmd);

        // Starting a match is handed to gm() along with the server from the command source; only
        // IOException is caught and reported.
        root.then(Commands.m_82127_("start")
                .then(Commands.m_82129_("id", WarfrontsCommands.idArg()).executes(ctx -> {
                    if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
                    String id = StringArgumentType.getString(ctx, "id");
                    try {
                        WarfrontsCommands.gm().startMatch(ctx.getSource().m_81377_(), id);
                        WarfrontsCommands.ok(ctx.getSource(), "Started match " + id);
                        return 1;
                    } catch (IOException e) {
                        WarfrontsCommands.err(ctx.getSource(), e.getMessage());
                        return 0;
                    }
                })));

        // Stop has no error path here: the success reply is sent after stopMatch returns, whether
        // or not a match was running.
        root.then(Commands.m_82127_("stop")
                .then(Commands.m_82129_("id", WarfrontsCommands.idArg()).executes(ctx -> {
                    if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
                    String id = StringArgumentType.getString(ctx, "id");
                    WarfrontsCommands.gm().stopMatch(ctx.getSource().m_81377_(), id);
                    WarfrontsCommands.ok(ctx.getSource(), "Stopped match " + id);
                    return 1;
                })));

        // Join needs only a player, not admin rights; without a team argument, an empty string is
        // passed as the team.
        var joinCmd = Commands.m_82127_("join");
        var joinGameId = Commands.m_82129_("id", WarfrontsCommands.idArg());
        joinGameId.executes(ctx -> {
            ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
            if (player == null) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            try {
                WarfrontsCommands.gm().join(player, id, "");
                return 1;
            } catch (IOException e) {
                WarfrontsCommands.err(ctx.getSource(), e.getMessage());
                return 0;
            }
        });

        var joinTeam = Commands.m_82129_("team", WarfrontsCommands.idArg()).executes(ctx -> {
            ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
            if (player == null) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            // The requested team is uppercased before it reaches gm().join, while teamName above
            // matches team ids case-insensitively.
            String team = StringArgumentType.getString(ctx, "team").toUpperCase();
            try {
                WarfrontsCommands.gm().join(player, id, team);
                return 1;
            } catch (IOException e) {
                WarfrontsCommands.err(ctx.getSource(), e.getMessage());
                return 0;
            }
        });

        joinGameId.then(joinTeam);
        joinCmd.then(joinGameId);
        root.then(joinCmd);

        // Leave takes no game id, so gm().leave works out the player's game itself, and no reply
        // is sent from here.
        root.then(Commands.m_82127_("leave").executes(ctx -> {
            ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
            if (player == null) return 0;
            WarfrontsCommands.gm().leave(player);
            return 1;
        }));

        // The finished subtree is returned for the caller to attach under its own root command.
        return root;
    }
}
