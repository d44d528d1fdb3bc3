/*
 * Builds the "point" subcommand tree, which edits the capture points stored as PointConfig entries
 * inside a GameConfig that the game manager loads and saves by gameId. Handlers look up a point by
 * pointId, ignoring case, change it, and write the whole config back. A point's area is either a
 * radius around the caller's position (add) or an axis-aligned box (bounds, boundsCorners).
 * Corners from corner1 and corner2 are kept in memory per player UUID, and boundsCorners reads
 * them, so those steps must run first. The stored corners are keyed only by player, not by game or
 * point, and they remain after use, so one pair can be applied to several points.
 */
package com.admin.warfronts.commands;

import com.admin.warfronts.config.PointConfig;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class PointCommands {
    private PointCommands() {}

    /**
     * Holds pending corners per player. Each corner1 or corner2 call overwrites the entry, and
     * nothing in this class removes one.
     */
    private static final Map<java.util.UUID, Corner> CORNER1 = new HashMap<>();
    private static final Map<java.util.UUID, Corner> CORNER2 = new HashMap<>();

    /**
     * Holds the block position and the dimension id text captured when a corner is set. The
     * dimension lets boundsCorners reject a pair taken in different dimensions.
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
     * Attaches add, set (captureTime, bounds, corner1, corner2, boundsCorners), remove and list
     * under the root. A bare "point" only prints usage and returns 1.
     */
    static LiteralArgumentBuilder<CommandSourceStack> register() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("point");
        root.executes(ctx -> {
            WarfrontsCommands.ok(ctx.getSource(), "Usage: /warfronts point <add|set|remove|list>");
            return 1;
        });

        LiteralArgumentBuilder<CommandSourceStack> addCmd = Commands.m_82127_("add");
        RequiredArgumentBuilder<CommandSourceStack, String> addGameId = Commands.m_82129_("gameId", WarfrontsCommands.idArg());
        RequiredArgumentBuilder<CommandSourceStack, String> addPointId = Commands.m_82129_("pointId", WarfrontsCommands.idArg());
        // The radius argument has a minimum of 1, so Brigadier rejects smaller values before add
        // runs.
        RequiredArgumentBuilder<CommandSourceStack, Double> addRadius = Commands.m_82129_("radius", DoubleArgumentType.doubleArg(1));
        // Without the trailing name, add receives null and uses the pointId as the display name.
        // The greedy name takes the rest of the line, spaces included.
        addRadius.executes(ctx -> add(ctx.getSource(), ctx, null));
        addRadius.then(Commands.m_82129_("name", StringArgumentType.greedyString())
                .executes(ctx -> add(ctx.getSource(), ctx, StringArgumentType.getString(ctx, "name"))));
        // Brigadier's then builds the child node at the moment it is called, so each child must be
        // complete before it is attached. That is why the chain is linked from the bottom up.
        addPointId.then(addRadius);
        addGameId.then(addPointId);
        addCmd.then(addGameId);
        root.then(addCmd);

        LiteralArgumentBuilder<CommandSourceStack> setCmd = Commands.m_82127_("set");
        RequiredArgumentBuilder<CommandSourceStack, String> setGameId = Commands.m_82129_("gameId", WarfrontsCommands.idArg());
        RequiredArgumentBuilder<CommandSourceStack, String> setPointId = Commands.m_82129_("pointId", WarfrontsCommands.idArg());
        setPointId.then(Commands.m_82127_("captureTime")
                .then(Commands.m_82129_("seconds", WarfrontsCommands.posInt(1))
                        .executes(ctx -> setCaptureTime(ctx.getSource(), ctx))));

        // The two corners may be given in any order. The optional trailing dimension replaces the
        // source's own dimension; without it, setBounds receives null.
        setPointId.then(Commands.m_82127_("bounds")
                .then(Commands.m_82129_("x1", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("y1", IntegerArgumentType.integer())
                                .then(Commands.m_82129_("z1", IntegerArgumentType.integer())
                                        .then(Commands.m_82129_("x2", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("y2", IntegerArgumentType.integer())
                                                        .then(Commands.m_82129_("z2", IntegerArgumentType.integer())
                                                                .executes(ctx -> setBounds(ctx.getSource(), ctx, null))
                                                                .then(Commands.m_82129_("dimension", WarfrontsCommands.idArg())
                                                                        .executes(ctx -> setBounds(ctx.getSource(), ctx, StringArgumentType.getString(ctx, "dimension")))))))))));

        // Records the caller's block position and dimension as the first corner and changes no
        // config. The gameId and pointId in the path are not read here; the point is chosen only
        // when boundsCorners runs.
        setPointId.then(Commands.m_82127_("corner1")
                .executes(ctx -> {
                    if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
                    ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
                    if (player == null) return 0;
                    // The dimension is stored as the level key's id text, the same form that add
                    // and setBounds write into PointConfig.dimension.
                    Corner c = new Corner(player.m_20183_(), player.m_9236_().m_46472_().m_135782_().toString());
                    CORNER1.put(player.m_20148_(), c);
                    WarfrontsCommands.ok(ctx.getSource(), "Set point corner1 at " + c.pos.m_123341_() + " " + c.pos.m_123342_() + " " + c.pos.m_123343_());
                    return 1;
                }));

        // Works like corner1 but fills CORNER2, so either corner can be reset on its own.
        setPointId.then(Commands.m_82127_("corner2")
                .executes(ctx -> {
                    if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
                    ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
                    if (player == null) return 0;
                    Corner c = new Corner(player.m_20183_(), player.m_9236_().m_46472_().m_135782_().toString());
                    CORNER2.put(player.m_20148_(), c);
                    WarfrontsCommands.ok(ctx.getSource(), "Set point corner2 at " + c.pos.m_123341_() + " " + c.pos.m_123342_() + " " + c.pos.m_123343_());
                    return 1;
                }));

        // Turns the caller's two stored corners into a box on the named point, following the same
        // steps as setBounds.
        setPointId.then(Commands.m_82127_("boundsCorners")
                .executes(ctx -> {
                    if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
                    ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
                    if (player == null) return 0;
                    Corner c1 = CORNER1.get(player.m_20148_());
                    Corner c2 = CORNER2.get(player.m_20148_());
                    // Both corners must exist. They may come from earlier calls made under any
                    // game or point.
                    if (c1 == null || c2 == null) {
                        WarfrontsCommands.err(ctx.getSource(), "Set both corners first: /warfronts point set <gameId> <pointId> corner1 and corner2");
                        return 0;
                    }
                    // The dimensions are compared ignoring case. A null dimension on either corner
                    // is also rejected.
                    if (c1.dimension == null || c2.dimension == null || !c1.dimension.equalsIgnoreCase(c2.dimension)) {
                        WarfrontsCommands.err(ctx.getSource(), "Corners must be in the same dimension");
                        return 0;
                    }

                    try {
                        String gameId = StringArgumentType.getString(ctx, "gameId");
                        String pointId = StringArgumentType.getString(ctx, "pointId");
                        com.admin.warfronts.config.GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(gameId);
                        PointConfig p = cfg.points.stream()
                                .filter(x -> x.pointId != null && x.pointId.equalsIgnoreCase(pointId))
                                .findFirst().orElse(null);
                        if (p == null) {
                            WarfrontsCommands.err(ctx.getSource(), "No such point: " + pointId);
                            return 0;
                        }

                        // Taking min and max on each axis builds the box whichever corner is
                        // lower. For example, corners (10,64,-5) and (2,70,3) give min (2,64,-5)
                        // and max (10,70,3).
                        p.useBounds = true;
                        p.minX = Math.min(c1.pos.m_123341_(), c2.pos.m_123341_());
                        p.minY = Math.min(c1.pos.m_123342_(), c2.pos.m_123342_());
                        p.minZ = Math.min(c1.pos.m_123343_(), c2.pos.m_123343_());
                        p.maxX = Math.max(c1.pos.m_123341_(), c2.pos.m_123341_());
                        p.maxY = Math.max(c1.pos.m_123342_(), c2.pos.m_123342_());
                        p.maxZ = Math.max(c1.pos.m_123343_(), c2.pos.m_123343_());
                        // The dimension comes from corner1, since corner2's was already checked to
                        // match it ignoring case.
                        p.dimension = c1.dimension;
                        // normalizeBounds runs before the center is read, so x, y and z come from
                        // the bounds as PointConfig leaves them.
                        p.normalizeBounds();
                        // The point's anchor position is recomputed from the box, replacing the
                        // position that add recorded.
                        p.x = p.centerX();
                        p.y = p.centerY();
                        p.z = p.centerZ();
                        // The whole GameConfig is saved. An IOException from loading or saving is
                        // reported with its message and returns 0.
                        WarfrontsCommands.gm().saveGame(cfg);
                        WarfrontsCommands.ok(ctx.getSource(), "Set point bounds from corners for " + pointId);
                        return 1;
                    } catch (java.io.IOException e) {
                        WarfrontsCommands.err(ctx.getSource(), e.getMessage());
                        return 0;
                    }
                }));

        setGameId.then(setPointId);
        setCmd.then(setGameId);
        root.then(setCmd);

        root.then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("gameId", WarfrontsCommands.idArg())
                        .then(Commands.m_82129_("pointId", WarfrontsCommands.idArg())
                                .executes(ctx -> remove(ctx.getSource(), ctx)))));

        root.then(Commands.m_82127_("list")
                .then(Commands.m_82129_("gameId", WarfrontsCommands.idArg())
                        .executes(ctx -> list(ctx.getSource(), ctx))));
        return root;
    }

    /**
     * Creates a radius-based point, or replaces one, at the caller's exact position and dimension.
     * It needs a player source because the position is read from the player.
     */
    private static int add(CommandSourceStack source, CommandContext<CommandSourceStack> ctx, String name) {
        if (WarfrontsCommands.requireAdmin(source) == 0) return 0;
        ServerPlayer player = WarfrontsCommands.requirePlayer(source);
        if (player == null) return 0;

        try {
            String gameId = StringArgumentType.getString(ctx, "gameId");
            String pointId = StringArgumentType.getString(ctx, "pointId");
            double radius = DoubleArgumentType.getDouble(ctx, "radius");

            com.admin.warfronts.config.GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(gameId);
            PointConfig p = new PointConfig();
            p.pointId = pointId;
            p.name = name != null ? name : pointId;
            p.dimension = player.m_9236_().m_46472_().m_135782_().toString();
            p.x = player.m_20185_();
            p.y = player.m_20186_();
            p.z = player.m_20189_();
            p.radius = radius;

            // Any existing point with the same id, ignoring case, is removed first, so add acts as
            // an upsert and the new point goes to the end of the list. A replaced point loses its
            // bounds and capture time and keeps only what new PointConfig() and this method set.
            cfg.points.removeIf(existing -> existing.pointId != null && existing.pointId.equalsIgnoreCase(pointId));
            cfg.points.add(p);
            WarfrontsCommands.gm().saveGame(cfg);
            WarfrontsCommands.ok(source, "Added point " + pointId + " to " + gameId);
            return 1;
        } catch (java.io.IOException e) {
            WarfrontsCommands.err(source, e.getMessage());
            return 0;
        }
    }

    /**
     * Changes only captureTimeSeconds on an existing point. Unlike add, it does not need a player
     * source.
     */
    private static int setCaptureTime(CommandSourceStack source, CommandContext<CommandSourceStack> ctx) {
        if (WarfrontsCommands.requireAdmin(source) == 0) return 0;

        String gameId = StringArgumentType.getString(ctx, "gameId");
        String pointId = StringArgumentType.getString(ctx, "pointId");
        int seconds = IntegerArgumentType.getInteger(ctx, "seconds");

        try {
            com.admin.warfronts.config.GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(gameId);
            // Takes the first match ignoring case and skips points whose pointId is null. The same
            // lookup is repeated in boundsCorners and setBounds.
            PointConfig p = cfg.points.stream()
                    .filter(x -> x.pointId != null && x.pointId.equalsIgnoreCase(pointId))
                    .findFirst().orElse(null);
            if (p == null) {
                WarfrontsCommands.err(source, "No such point: " + pointId);
                return 0;
            }
            p.captureTimeSeconds = seconds;
            WarfrontsCommands.gm().saveGame(cfg);
            WarfrontsCommands.ok(source, "Updated captureTime for " + pointId + " to " + seconds + "s");
            return 1;
        } catch (java.io.IOException e) {
            WarfrontsCommands.err(source, e.getMessage());
            return 0;
        }
    }

    /**
     * Sets an explicit box on an existing point. With no dimensionOverride, the dimension is the
     * one reported by the command source's level.
     */
    private static int setBounds(CommandSourceStack source, CommandContext<CommandSourceStack> ctx, String dimensionOverride) {
        if (WarfrontsCommands.requireAdmin(source) == 0) return 0;

        String gameId = StringArgumentType.getString(ctx, "gameId");
        String pointId = StringArgumentType.getString(ctx, "pointId");
        int x1 = IntegerArgumentType.getInteger(ctx, "x1");
        int y1 = IntegerArgumentType.getInteger(ctx, "y1");
        int z1 = IntegerArgumentType.getInteger(ctx, "z1");
        int x2 = IntegerArgumentType.getInteger(ctx, "x2");
        int y2 = IntegerArgumentType.getInteger(ctx, "y2");
        int z2 = IntegerArgumentType.getInteger(ctx, "z2");

        try {
            com.admin.warfronts.config.GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(gameId);
            PointConfig p = cfg.points.stream()
                    .filter(x -> x.pointId != null && x.pointId.equalsIgnoreCase(pointId))
                    .findFirst().orElse(null);
            if (p == null) {
                WarfrontsCommands.err(source, "No such point: " + pointId);
                return 0;
            }

            // When parsing the override returns null, Objects.toString keeps the raw text.
            // Otherwise the parsed id's text is stored.
            String dim = dimensionOverride != null
                    ? java.util.Objects.toString(net.minecraft.resources.ResourceLocation.m_135820_(dimensionOverride), dimensionOverride)
                    : source.m_81372_().m_46472_().m_135782_().toString();
            p.dimension = dim;
            p.useBounds = true;
            // For example, 5 0 5 -5 10 -5 stores min (-5,0,-5) and max (5,10,5).
            p.minX = Math.min(x1, x2);
            p.minY = Math.min(y1, y2);
            p.minZ = Math.min(z1, z2);
            p.maxX = Math.max(x1, x2);
            p.maxY = Math.max(y1, y2);
            p.maxZ = Math.max(z1, z2);
            p.normalizeBounds();
            p.x = p.centerX();
            p.y = p.centerY();
            p.z = p.centerZ();
            WarfrontsCommands.gm().saveGame(cfg);
            WarfrontsCommands.ok(source, "Updated bounds for " + pointId + " in " + dim);
            return 1;
        } catch (java.io.IOException e) {
            WarfrontsCommands.err(source, e.getMessage());
            return 0;
        }
    }

    private static int remove(CommandSourceStack source, CommandContext<CommandSourceStack> ctx) {
        if (WarfrontsCommands.requireAdmin(source) == 0) return 0;

        String gameId = StringArgumentType.getString(ctx, "gameId");
        String pointId = StringArgumentType.getString(ctx, "pointId");
        try {
            com.admin.warfronts.config.GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(gameId);
            // removeIf drops every case-insensitive match, not just the first.
            boolean removed = cfg.points.removeIf(p -> p.pointId != null && p.pointId.equalsIgnoreCase(pointId));
            // The config is saved even when nothing matched. The return value is 1 if any point
            // was removed and 0 if none was.
            WarfrontsCommands.gm().saveGame(cfg);
            if (removed) {
                WarfrontsCommands.ok(source, "Removed point " + pointId);
            } else {
                WarfrontsCommands.err(source, "No such point: " + pointId);
            }
            return removed ? 1 : 0;
        } catch (java.io.IOException e) {
            WarfrontsCommands.err(source, e.getMessage());
            return 0;
        }
    }

    /**
     * Prints every point of the game and performs no admin check of its own. An empty point list
     * prints only the header.
     */
    private static int list(CommandSourceStack source, CommandContext<CommandSourceStack> ctx) {
        String gameId = StringArgumentType.getString(ctx, "gameId");
        try {
            com.admin.warfronts.config.GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(gameId);
            source.m_243053_(Component.m_237113_("Points for " + gameId + ":")
                    .m_130940_(ChatFormatting.AQUA));
            for (PointConfig p : cfg.points) {
                // Bounded points show their min and max cast to int. Radius points show r instead.
                String area = p.useBounds
                        ? "bounds=[" + (int) p.minX + "," + (int) p.minY + "," + (int) p.minZ + " -> "
                        + (int) p.maxX + "," + (int) p.maxY + "," + (int) p.maxZ + "]"
                        : "r=" + p.radius;
                // The (int) casts truncate toward zero, so a point at x = -3.6 is listed as -3.
                String line = "- " + p.pointId + " (" + p.name + ") "
                        + area + " t=" + p.captureTimeSeconds + "s @ "
                        + p.dimension + " " + (int) p.x + "," + (int) p.y + "," + (int) p.z;
                source.m_243053_(Component.m_237113_(line)
                        .m_130940_(ChatFormatting.GRAY));
            }
            return 1;
        } catch (java.io.IOException e) {
            WarfrontsCommands.err(source, e.getMessage());
            return 0;
        }
    }
}
