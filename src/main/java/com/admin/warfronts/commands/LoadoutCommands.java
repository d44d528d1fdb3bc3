/*
 * Builds the Brigadier subtree for the "loadout" admin command, which edits per-class item lists
 * kept by the loadout system that gm() returns. Most actions come in three scopes: a bare form and
 * a "general" form, which both pass a null game id, and a "game <gameId>" form, which passes that
 * id. Each leaf handler checks admin rights first, then a player source where the held item is
 * needed, then parses class and category, and only then calls the loadout system. An IOException
 * from the system is turned into an error message. The parse and kit helpers at the bottom are
 * shared by all branches.
 */
package com.admin.warfronts.commands;

import static com.admin.warfronts.commands.WarfrontsCommands.err;
import static com.admin.warfronts.commands.WarfrontsCommands.gm;
import static com.admin.warfronts.commands.WarfrontsCommands.ok;
import static com.admin.warfronts.commands.WarfrontsCommands.requireAdmin;
import static com.admin.warfronts.commands.WarfrontsCommands.requirePlayer;

import com.admin.warfronts.config.ClassType;
import com.admin.warfronts.systems.LoadoutSystem;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.io.IOException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Static-only holder; the private constructor keeps it from being instantiated, and register() is
 * its only entry point.
 */
final class LoadoutCommands {
    private LoadoutCommands() {
    }

    /**
     * Returns the fully built "loadout" literal without registering anything itself; the caller
     * must attach it under its own root for any of these nodes to become reachable. Every handler
     * returns 1 on success and 0 on any refusal or failure.
     */
    static LiteralArgumentBuilder<CommandSourceStack> register() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("loadout");
        // Runs only when "loadout" is typed with nothing after it, and just replies with the usage
        // line. It counts as success, so it returns 1.
        root.executes(ctx -> {
            WarfrontsCommands.ok(ctx.getSource(), "Usage: /warfronts loadout <add|clear|default|grant|list|setkit>");
            return 1;
        });

        // The bare add form is assembled from separately named builders. Only the category node
        // has an executes, so "add <classType>" with no category does not parse as a complete
        // command.
        LiteralArgumentBuilder<CommandSourceStack> addCmd = Commands.m_82127_("add");
        RequiredArgumentBuilder<CommandSourceStack, String> addClass = Commands.m_82129_("classType", WarfrontsCommands.idArg());
        RequiredArgumentBuilder<CommandSourceStack, String> addCategory = Commands.m_82129_("category", WarfrontsCommands.idArg()).executes(ctx -> {
            // The admin check comes first so that a non-admin never reaches the held-item check or
            // argument parsing. A 0 from requireAdmin means refused, and that 0 is passed on as
            // the command result.
            if (requireAdmin(ctx.getSource()) == 0) {
                return 0;
            }
            ServerPlayer player = requirePlayer(ctx.getSource());
            if (player == null) {
                return 0;
            }
            // The held-item guard runs before class and category are parsed. An empty main hand
            // together with a bad class name therefore reports only the hand error.
            if (player.m_21205_().m_41619_()) {
                err(ctx.getSource(), "Hold an item in your main hand first");
                return 0;
            }

            // Both names are parsed before either result is tested, so two bad names produce two
            // error lines. For example, "add foo bar" sends both the class hint and the category
            // hint before returning 0.
            ClassType cls = parseClass(ctx.getSource(), StringArgumentType.getString(ctx, "classType"));
            LoadoutSystem.Category cat = parseCategory(ctx.getSource(), StringArgumentType.getString(ctx, "category"));
            if (cls == null || cat == null) {
                return 0;
            }

            try {
                // A null game id selects the general scope. The stack to add is taken from the
                // player object inside addAllowedHeld, not passed in here.
                gm().loadouts().addAllowedHeld(null, cls, cat, player);
                ok(ctx.getSource(), "Added held item to " + cls + " " + cat);
                return 1;
            } catch (IOException e) {
                err(ctx.getSource(), e.getMessage());
                return 0;
            }
        });
        // Brigadier's then() builds the child node at the moment it is called. The category node
        // is therefore linked under the class node before the class node is linked under addCmd;
        // swapping these two lines would drop the category branch from the built tree.
        addClass.then(addCategory);
        addCmd.then(addClass);

        // "add general ..." calls addAllowedHeld with the same null scope as the bare form, so the
        // two write to the same place. Only the reply text, which adds "GENERAL", differs.
        addCmd.then(Commands.m_82127_("general").then(Commands.m_82129_("classType", WarfrontsCommands.idArg()).then(
                Commands.m_82129_("category", WarfrontsCommands.idArg()).executes(ctx -> {
            if (requireAdmin(ctx.getSource()) == 0) {
                return 0;
            }
            ServerPlayer player = requirePlayer(ctx.getSource());
            if (player == null) {
                return 0;
            }
            if (player.m_21205_().m_41619_()) {
                err(ctx.getSource(), "Hold an item in your main hand first");
                return 0;
            }
            ClassType cls = parseClass(ctx.getSource(), StringArgumentType.getString(ctx, "classType"));
            LoadoutSystem.Category cat = parseCategory(ctx.getSource(), StringArgumentType.getString(ctx, "category"));
            if (cls == null || cat == null) {
                return 0;
            }
            try {
                gm().loadouts().addAllowedHeld(null, cls, cat, player);
                ok(ctx.getSource(), "Added held item to GENERAL " + cls + " " + cat);
                return 1;
            } catch (IOException e) {
                err(ctx.getSource(), e.getMessage());
                return 0;
            }
        }))));

        // The game-scoped add puts the game id between the "game" literal and the class, as in
        // "add game <gameId> <classType> <category>". Apart from that, the checks match the bare
        // form.
        addCmd.then(Commands.m_82127_("game").then(Commands.m_82129_("gameId", WarfrontsCommands.idArg()).then(Commands.m_82129_("classType", WarfrontsCommands.idArg())
                .then(Commands.m_82129_("category", WarfrontsCommands.idArg()).executes(ctx -> {
                    if (requireAdmin(ctx.getSource()) == 0) {
                        return 0;
                    }
                    ServerPlayer player = requirePlayer(ctx.getSource());
                    if (player == null) {
                        return 0;
                    }
                    if (player.m_21205_().m_41619_()) {
                        err(ctx.getSource(), "Hold an item in your main hand first");
                        return 0;
                    }
                    // The game id is read only after the admin, player and held-item guards pass.
                    // Here it is checked only by the argument type from idArg(); whether the id
                    // names a known game is left to the loadout system.
                    String gameId = StringArgumentType.getString(ctx, "gameId");
                    ClassType cls = parseClass(ctx.getSource(), StringArgumentType.getString(ctx, "classType"));
                    LoadoutSystem.Category cat = parseCategory(ctx.getSource(), StringArgumentType.getString(ctx, "category"));
                    if (cls == null || cat == null) {
                        return 0;
                    }
                    try {
                        gm().loadouts().addAllowedHeld(gameId, cls, cat, player);
                        ok(ctx.getSource(), "Added held item to " + gameId + " " + cls + " " + cat);
                        return 1;
                    } catch (IOException e) {
                        err(ctx.getSource(), e.getMessage());
                        return 0;
                    }
                })))));
        root.then(addCmd);

        // Clearing does not need the held item, so the clear handlers skip requirePlayer. Any
        // source that passes requireAdmin can run them.
        LiteralArgumentBuilder<CommandSourceStack> clearCmd = Commands.m_82127_("clear");
        RequiredArgumentBuilder<CommandSourceStack, String> clearClass = Commands.m_82129_("classType", WarfrontsCommands.idArg());
        RequiredArgumentBuilder<CommandSourceStack, String> clearCategory = Commands.m_82129_("category", WarfrontsCommands.idArg()).executes(ctx -> {
            if (requireAdmin(ctx.getSource()) == 0) {
                return 0;
            }
            ClassType cls = parseClass(ctx.getSource(), StringArgumentType.getString(ctx, "classType"));
            LoadoutSystem.Category cat = parseCategory(ctx.getSource(), StringArgumentType.getString(ctx, "category"));
            if (cls == null || cat == null) {
                return 0;
            }
            try {
                // Clears the whole category for this class in the general scope; there is no
                // per-item removal in this subtree.
                gm().loadouts().clearCategory(null, cls, cat);
                ok(ctx.getSource(), "Cleared " + cls + " " + cat);
                return 1;
            } catch (IOException e) {
                err(ctx.getSource(), e.getMessage());
                return 0;
            }
        });
        clearClass.then(clearCategory);
        clearCmd.then(clearClass);

        // Same general-scope call as the bare clear; only the reply adds "GENERAL".
        clearCmd.then(Commands.m_82127_("general").then(Commands.m_82129_("classType", WarfrontsCommands.idArg()).then(
                Commands.m_82129_("category", WarfrontsCommands.idArg()).executes(ctx -> {
            if (requireAdmin(ctx.getSource()) == 0) {
                return 0;
            }
            ClassType cls = parseClass(ctx.getSource(), StringArgumentType.getString(ctx, "classType"));
            LoadoutSystem.Category cat = parseCategory(ctx.getSource(), StringArgumentType.getString(ctx, "category"));
            if (cls == null || cat == null) {
                return 0;
            }
            try {
                gm().loadouts().clearCategory(null, cls, cat);
                ok(ctx.getSource(), "Cleared GENERAL " + cls + " " + cat);
                return 1;
            } catch (IOException e) {
                err(ctx.getSource(), e.getMessage());
                return 0;
            }
        }))));

        // Game-scoped clear, with the game id placed before the class in the same order as the add
        // form.
        clearCmd.then(Commands.m_82127_("game").then(Commands.m_82129_("gameId", WarfrontsCommands.idArg()).then(
                Commands.m_82129_("classType", WarfrontsCommands.idArg()).then(
                        Commands.m_82129_("category", WarfrontsCommands.idArg()).executes(ctx -> {
                            if (requireAdmin(ctx.getSource()) == 0) {
                                return 0;
                            }
                            String gameId = StringArgumentType.getString(ctx, "gameId");
                            ClassType cls = parseClass(ctx.getSource(), StringArgumentType.getString(ctx, "classType"));
                            LoadoutSystem.Category cat = parseCategory(ctx.getSource(), StringArgumentType.getString(ctx, "category"));
                            if (cls == null || cat == null) {
                                return 0;
                            }
                            try {
                                gm().loadouts().clearCategory(gameId, cls, cat);
                                ok(ctx.getSource(), "Cleared " + gameId + " " + cls + " " + cat);
                                return 1;
                            } catch (IOException e) {
                                err(ctx.getSource(), e.getMessage());
                                return 0;
                            }
                        })))));
        root.then(clearCmd);

        LiteralArgumentBuilder<CommandSourceStack> defaultCmd = Commands.m_82127_("default");
        RequiredArgumentBuilder<CommandSourceStack, String> defaultClass = Commands.m_82129_("classType", WarfrontsCommands.idArg());
        RequiredArgumentBuilder<CommandSourceStack, String> defaultCategory = Commands.m_82129_("category", WarfrontsCommands.idArg());
        // IntegerArgumentType.integer(0) makes Brigadier reject negative indexes before this
        // handler runs. No upper bound is set here, so an index past the end of the list reaches
        // setDefaultIndex unchanged, and any range check happens there.
        RequiredArgumentBuilder<CommandSourceStack, Integer> defaultIndex = Commands.m_82129_("index", IntegerArgumentType.integer(0)).executes(ctx -> {
            if (requireAdmin(ctx.getSource()) == 0) {
                return 0;
            }
            ClassType cls = parseClass(ctx.getSource(), StringArgumentType.getString(ctx, "classType"));
            LoadoutSystem.Category cat = parseCategory(ctx.getSource(), StringArgumentType.getString(ctx, "category"));
            if (cls == null || cat == null) {
                return 0;
            }
            // The index is read only after class and category parse, so a bad name returns 0
            // before the index is used.
            int idx = IntegerArgumentType.getInteger(ctx, "index");
            try {
                gm().loadouts().setDefaultIndex(null, cls, cat, idx);
                ok(ctx.getSource(), "Set default for " + cls + " " + cat + " to index " + idx);
                return 1;
            } catch (IOException e) {
                err(ctx.getSource(), e.getMessage());
                return 0;
            }
        });
        // Linked from the innermost node outward, for the same reason as the add branch: each
        // then() call copies the child as it is at that moment.
        defaultCategory.then(defaultIndex);
        defaultClass.then(defaultCategory);
        defaultCmd.then(defaultClass);

        // General-scope default, with the same null game id as the bare form above.
        defaultCmd.then(Commands.m_82127_("general").then(Commands.m_82129_("classType", WarfrontsCommands.idArg()).then(
                Commands.m_82129_("category", WarfrontsCommands.idArg()).then(
                        Commands.m_82129_("index", IntegerArgumentType.integer(0)).executes(ctx -> {
                            if (requireAdmin(ctx.getSource()) == 0) {
                                return 0;
                            }
                            ClassType cls = parseClass(ctx.getSource(), StringArgumentType.getString(ctx, "classType"));
                            LoadoutSystem.Category cat = parseCategory(ctx.getSource(), StringArgumentType.getString(ctx, "category"));
                            if (cls == null || cat == null) {
                                return 0;
                            }
                            int idx = IntegerArgumentType.getInteger(ctx, "index");
                            try {
                                gm().loadouts().setDefaultIndex(null, cls, cat, idx);
                                ok(ctx.getSource(), "Set default for GENERAL " + cls + " " + cat + " to index " + idx);
                                return 1;
                            } catch (IOException e) {
                                err(ctx.getSource(), e.getMessage());
                                return 0;
                            }
                        })))));

        // Game-scoped default: "default game <gameId> <classType> <category> <index>".
        defaultCmd.then(Commands.m_82127_("game").then(Commands.m_82129_("gameId", WarfrontsCommands.idArg()).then(
                Commands.m_82129_("classType", WarfrontsCommands.idArg()).then(
                        Commands.m_82129_("category", WarfrontsCommands.idArg()).then(
                                Commands.m_82129_("index", IntegerArgumentType.integer(0)).executes(ctx -> {
                                    if (requireAdmin(ctx.getSource()) == 0) {
                                        return 0;
                                    }
                                    String gameId = StringArgumentType.getString(ctx, "gameId");
                                    ClassType cls = parseClass(ctx.getSource(), StringArgumentType.getString(ctx, "classType"));
                                    LoadoutSystem.Category cat = parseCategory(ctx.getSource(), StringArgumentType.getString(ctx, "category"));
                                    if (cls == null || cat == null) {
                                        return 0;
                                    }
                                    int idx = IntegerArgumentType.getInteger(ctx, "index");
                                    try {
                                        gm().loadouts().setDefaultIndex(gameId, cls, cat, idx);
                                        ok(ctx.getSource(), "Set default for " + gameId + " " + cls + " " + cat + " to index " + idx);
                                        return 1;
                                    } catch (IOException e) {
                                        err(ctx.getSource(), e.getMessage());
                                        return 0;
                                    }
                                }))))));
        root.then(defaultCmd);

        // Grant commands take an index that names one option within a category. The tree is "grant
        // add|clear ...", "grant general add|clear ..." and "grant game <gameId> add|clear ...".
        LiteralArgumentBuilder<CommandSourceStack> grantCmd = Commands.m_82127_("grant");
        LiteralArgumentBuilder<CommandSourceStack> grantAdd = Commands.m_82127_("add");
        LiteralArgumentBuilder<CommandSourceStack> grantClear = Commands.m_82127_("clear");
        RequiredArgumentBuilder<CommandSourceStack, String> grantClass = Commands.m_82129_("classType", WarfrontsCommands.idArg());
        RequiredArgumentBuilder<CommandSourceStack, String> grantCategory = Commands.m_82129_("category", WarfrontsCommands.idArg());
        RequiredArgumentBuilder<CommandSourceStack, Integer> grantIndex = Commands.m_82129_("index", IntegerArgumentType.integer(0)).executes(ctx -> {
            if (requireAdmin(ctx.getSource()) == 0) {
                return 0;
            }
            ServerPlayer player = requirePlayer(ctx.getSource());
            if (player == null) {
                return 0;
            }
            // Grant items are also taken from the main hand, so this branch needs a player source
            // and a non-empty hand, just as item add does.
            if (player.m_21205_().m_41619_()) {
                err(ctx.getSource(), "Hold a grant item (e.g., magazine) in your main hand first");
                return 0;
            }
            ClassType cls = parseClass(ctx.getSource(), StringArgumentType.getString(ctx, "classType"));
            LoadoutSystem.Category cat = parseCategory(ctx.getSource(), StringArgumentType.getString(ctx, "category"));
            // Here the index is read before the null check on class and category, unlike the
            // default branch. A parse failure still returns 0 before the index is used.
            int idx = IntegerArgumentType.getInteger(ctx, "index");
            if (cls == null || cat == null) {
                return 0;
            }
            try {
                // Attaches the held stack as a grant on option idx of this class and category in
                // the general scope. Whether idx must already exist is decided inside
                // addGrantHeld.
                gm().loadouts().addGrantHeld(null, cls, cat, idx, player);
                ok(ctx.getSource(), "Added held grant item to " + cls + " " + cat + " option #" + idx);
                return 1;
            } catch (IOException e) {
                err(ctx.getSource(), e.getMessage());
                return 0;
            }
        });
        // Built innermost first, then grantAdd is attached to grantCmd further down, after this
        // chain is complete.
        grantCategory.then(grantIndex);
        grantClass.then(grantCategory);
        grantAdd.then(grantClass);

        // Grant clear takes the same class, category and index path but needs no player, because
        // nothing is read from the hand.
        RequiredArgumentBuilder<CommandSourceStack, String> grantClearClass = Commands.m_82129_("classType", WarfrontsCommands.idArg());
        RequiredArgumentBuilder<CommandSourceStack, String> grantClearCategory = Commands.m_82129_("category", WarfrontsCommands.idArg());
        RequiredArgumentBuilder<CommandSourceStack, Integer> grantClearIndex = Commands.m_82129_("index", IntegerArgumentType.integer(0)).executes(ctx -> {
            if (requireAdmin(ctx.getSource()) == 0) {
                return 0;
            }
            ClassType cls = parseClass(ctx.getSource(), StringArgumentType.getString(ctx, "classType"));
            LoadoutSystem.Category cat = parseCategory(ctx.getSource(), StringArgumentType.getString(ctx, "category"));
            int idx = IntegerArgumentType.getInteger(ctx, "index");
            if (cls == null || cat == null) {
                return 0;
            }
            try {
                // Removes the grants of one option only, selected by idx; the option's item list
                // itself is cleared only by the "clear" branch.
                gm().loadouts().clearGrants(null, cls, cat, idx);
                ok(ctx.getSource(), "Cleared grants for " + cls + " " + cat + " option #" + idx);
                return 1;
            } catch (IOException e) {
                err(ctx.getSource(), e.getMessage());
                return 0;
            }
        });
        grantClearCategory.then(grantClearIndex);
        grantClearClass.then(grantClearCategory);
        grantClear.then(grantClearClass);

        grantCmd.then(grantAdd);
        grantCmd.then(grantClear);

        // The "general" grant literal gets its own add and clear children. It sits beside the bare
        // grant add and clear and uses the same null scope.
        LiteralArgumentBuilder<CommandSourceStack> grantGeneral = Commands.m_82127_("general");
        grantGeneral.then(Commands.m_82127_("add").then(Commands.m_82129_("classType", WarfrontsCommands.idArg()).then(
                Commands.m_82129_("category", WarfrontsCommands.idArg()).then(
                        Commands.m_82129_("index", IntegerArgumentType.integer(0)).executes(ctx -> {
                            if (requireAdmin(ctx.getSource()) == 0) {
                                return 0;
                            }
                            ServerPlayer player = requirePlayer(ctx.getSource());
                            if (player == null) {
                                return 0;
                            }
                            if (player.m_21205_().m_41619_()) {
                                err(ctx.getSource(), "Hold a grant item (e.g., magazine) in your main hand first");
                                return 0;
                            }
                            ClassType cls = parseClass(ctx.getSource(), StringArgumentType.getString(ctx, "classType"));
                            LoadoutSystem.Category cat = parseCategory(ctx.getSource(), StringArgumentType.getString(ctx, "category"));
                            int idx = IntegerArgumentType.getInteger(ctx, "index");
                            if (cls == null || cat == null) {
                                return 0;
                            }
                            try {
                                gm().loadouts().addGrantHeld(null, cls, cat, idx, player);
                                ok(ctx.getSource(), "Added held grant item to GENERAL " + cls + " " + cat + " option #" + idx);
                                return 1;
                            } catch (IOException e) {
                                err(ctx.getSource(), e.getMessage());
                                return 0;
                            }
                        })))));

        grantGeneral.then(Commands.m_82127_("clear").then(Commands.m_82129_("classType", WarfrontsCommands.idArg()).then(
                Commands.m_82129_("category", WarfrontsCommands.idArg()).then(
                        Commands.m_82129_("index", IntegerArgumentType.integer(0)).executes(ctx -> {
                            if (requireAdmin(ctx.getSource()) == 0) {
                                return 0;
                            }
                            ClassType cls = parseClass(ctx.getSource(), StringArgumentType.getString(ctx, "classType"));
                            LoadoutSystem.Category cat = parseCategory(ctx.getSource(), StringArgumentType.getString(ctx, "category"));
                            int idx = IntegerArgumentType.getInteger(ctx, "index");
                            if (cls == null || cat == null) {
                                return 0;
                            }
                            try {
                                gm().loadouts().clearGrants(null, cls, cat, idx);
                                ok(ctx.getSource(), "Cleared grants for GENERAL " + cls + " " + cat + " option #" + idx);
                                return 1;
                            } catch (IOException e) {
                                err(ctx.getSource(), e.getMessage());
                                return 0;
                            }
                        })))));
        grantCmd.then(grantGeneral);

        // In the game grant form, the game id comes before add or clear, as in "grant game
        // <gameId> add <classType> <category> <index>". The other branches put the game id after
        // their action word.
        LiteralArgumentBuilder<CommandSourceStack> grantGame = Commands.m_82127_("game");
        grantGame.then(Commands.m_82129_("gameId", WarfrontsCommands.idArg()).then(
                Commands.m_82127_("add").then(Commands.m_82129_("classType", WarfrontsCommands.idArg()).then(
                        Commands.m_82129_("category", WarfrontsCommands.idArg()).then(
                                Commands.m_82129_("index", IntegerArgumentType.integer(0)).executes(ctx -> {
                                    if (requireAdmin(ctx.getSource()) == 0) {
                                        return 0;
                                    }
                                    ServerPlayer player = requirePlayer(ctx.getSource());
                                    if (player == null) {
                                        return 0;
                                    }
                                    if (player.m_21205_().m_41619_()) {
                                        err(ctx.getSource(), "Hold a grant item (e.g., magazine) in your main hand first");
                                        return 0;
                                    }
                                    String gameId = StringArgumentType.getString(ctx, "gameId");
                                    ClassType cls = parseClass(ctx.getSource(), StringArgumentType.getString(ctx, "classType"));
                                    LoadoutSystem.Category cat = parseCategory(ctx.getSource(), StringArgumentType.getString(ctx, "category"));
                                    int idx = IntegerArgumentType.getInteger(ctx, "index");
                                    if (cls == null || cat == null) {
                                        return 0;
                                    }
                                    try {
                                        gm().loadouts().addGrantHeld(gameId, cls, cat, idx, player);
                                        ok(ctx.getSource(), "Added held grant item to " + gameId + " " + cls + " " + cat + " option #" + idx);
                                        return 1;
                                    } catch (IOException e) {
                                        err(ctx.getSource(), e.getMessage());
                                        return 0;
                                    }
                                })))))
                .then(Commands.m_82127_("clear").then(Commands.m_82129_("classType", WarfrontsCommands.idArg()).then(
                        Commands.m_82129_("category", WarfrontsCommands.idArg()).then(
                                Commands.m_82129_("index", IntegerArgumentType.integer(0)).executes(ctx -> {
                                    if (requireAdmin(ctx.getSource()) == 0) {
                                        return 0;
                                    }
                                    String gameId = StringArgumentType.getString(ctx, "gameId");
                                    ClassType cls = parseClass(ctx.getSource(), StringArgumentType.getString(ctx, "classType"));
                                    LoadoutSystem.Category cat = parseCategory(ctx.getSource(), StringArgumentType.getString(ctx, "category"));
                                    int idx = IntegerArgumentType.getInteger(ctx, "index");
                                    if (cls == null || cat == null) {
                                        return 0;
                                    }
                                    try {
                                        gm().loadouts().clearGrants(gameId, cls, cat, idx);
                                        ok(ctx.getSource(), "Cleared grants for " + gameId + " " + cls + " " + cat + " option #" + idx);
                                        return 1;
                                    } catch (IOException e) {
                                        err(ctx.getSource(), e.getMessage());
                                        return 0;
                                    }
                                }))))));

        grantCmd.then(grantGame);
        root.then(grantCmd);

        // The list handlers contain no requireAdmin call. They only read counts and reply, and the
        // bare "list" and "list general" both show the null (general) scope.
        root.then(Commands.m_82127_("list").executes(ctx -> {
            LoadoutSystem lo = gm().loadouts();
            ctx.getSource().m_243053_(Component.m_237113_("Loadouts (GENERAL):").m_130940_(ChatFormatting.AQUA));
            listLoadouts(ctx.getSource(), lo, null);
            return 1;
        }).then(Commands.m_82127_("general").executes(ctx -> {
            LoadoutSystem lo = gm().loadouts();
            ctx.getSource().m_243053_(Component.m_237113_("Loadouts (GENERAL):").m_130940_(ChatFormatting.AQUA));
            listLoadouts(ctx.getSource(), lo, null);
            return 1;
        })).then(Commands.m_82127_("game").then(Commands.m_82129_("gameId", WarfrontsCommands.idArg()).executes(ctx -> {
            LoadoutSystem lo = gm().loadouts();
            String gameId = StringArgumentType.getString(ctx, "gameId");
            ctx.getSource().m_243053_(Component.m_237113_("Loadouts (" + gameId + "):").m_130940_(ChatFormatting.AQUA));
            listLoadouts(ctx.getSource(), lo, gameId);
            return 1;
        }))));

        // Only the general and game forms have executes; "setkit" alone or "setkit <classType>"
        // does not parse, so the scope must always be given.
        LiteralArgumentBuilder<CommandSourceStack> setkit = Commands.m_82127_("setkit");
        setkit.then(Commands.m_82127_("general").then(Commands.m_82129_("classType", WarfrontsCommands.idArg()).executes(ctx -> setKit(ctx.getSource(), null, StringArgumentType.getString(ctx, "classType")))));
        setkit.then(Commands.m_82127_("game").then(Commands.m_82129_("gameId", WarfrontsCommands.idArg()).then(Commands.m_82129_("classType", WarfrontsCommands.idArg())
                .executes(ctx -> {
                    String gameId = StringArgumentType.getString(ctx, "gameId");
                    return setKit(ctx.getSource(), gameId, StringArgumentType.getString(ctx, "classType"));
                }))));
        root.then(setkit);

        return root;
    }

    /**
     * Upper-cases the input and looks it up by enum constant name, so "recon" resolves to RECON.
     * Any exception from the lookup becomes an error message and a null return, which every caller
     * treats as "stop and return 0".
     */
    private static ClassType parseClass(CommandSourceStack source, String raw) {
        try {
            // toUpperCase() without an argument uses the JVM default locale.
            return ClassType.valueOf(raw.toUpperCase());
        } catch (Exception e) {
            // The hint lists class names in a fixed string, so adding a constant to ClassType
            // means this text has to be changed by hand.
            err(source, "Unknown classType. Use ASSAULT/ENGINEER/SUPPORT/RECON");
            return null;
        }
    }

    /**
     * Same lookup pattern as parseClass, applied to the loadout categories, with its own hint text
     * to keep in step with the enum.
     */
    private static LoadoutSystem.Category parseCategory(CommandSourceStack source, String raw) {
        try {
            return LoadoutSystem.Category.valueOf(raw.toUpperCase());
        } catch (Exception e) {
            err(source, "Unknown category. Use MAIN/SIDE/GADGET/BONUS/FOOD");
            return null;
        }
    }

    /**
     * Sends one gray line per ClassType constant, in enum order. Each line gives the allowed-item
     * count of the five categories for the given scope, where a null gameId means general.
     */
    private static void listLoadouts(CommandSourceStack source, LoadoutSystem lo, String gameId) {
        for (ClassType cls : ClassType.values()) {
            // The five counts are separate allowedCount calls made per class, so listing costs
            // five calls for each class constant.
            int main = lo.allowedCount(gameId, cls, LoadoutSystem.Category.MAIN);
            int side = lo.allowedCount(gameId, cls, LoadoutSystem.Category.SIDE);
            int gadget = lo.allowedCount(gameId, cls, LoadoutSystem.Category.GADGET);
            int bonus = lo.allowedCount(gameId, cls, LoadoutSystem.Category.BONUS);
            int food = lo.allowedCount(gameId, cls, LoadoutSystem.Category.FOOD);
            // Produces lines such as "- ASSAULT main=2 side=1 gadget=0 bonus=0 food=1"; the class
            // appears as its enum name.
            source.m_243053_(Component.m_237113_("- " + cls + " main=" + main + " side=" + side + " gadget=" + gadget + " bonus=" + bonus + " food=" + food).m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Shared by both setkit forms, with gameId null for general. It checks admin rights, then a
     * player source, then the class name, before it touches the inventory.
     */
    private static int setKit(CommandSourceStack source, String gameId, String classRaw) {
        if (requireAdmin(source) == 0) {
            return 0;
        }
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }
        ClassType cls = parseClass(source, classRaw);
        if (cls == null) {
            return 0;
        }

        // The inventory is read directly and is not changed; the kit is copied from the stacks in
        // it.
        Inventory inv = player.m_150109_();
        try {
            // The five slots are applied one after another, and each call clears its category
            // before it adds anything. If a later slot throws IOException, the categories handled
            // earlier are already rewritten, and the error message is sent in place of the success
            // line.
            LoadoutSystem lo = gm().loadouts();
            // Hotbar slots 0-3 hold main/side/gadget/bonus, slot 7 holds food
            applyKitSlot(lo, gameId, cls, LoadoutSystem.Category.MAIN, inv.m_8020_(0));
            applyKitSlot(lo, gameId, cls, LoadoutSystem.Category.SIDE, inv.m_8020_(1));
            applyKitSlot(lo, gameId, cls, LoadoutSystem.Category.GADGET, inv.m_8020_(2));
            applyKitSlot(lo, gameId, cls, LoadoutSystem.Category.BONUS, inv.m_8020_(3));
            applyKitSlot(lo, gameId, cls, LoadoutSystem.Category.FOOD, inv.m_8020_(7));

            // Only used in the reply text; the null game id is shown as "GENERAL".
            String scope = gameId == null ? "GENERAL" : gameId;
            ok(source, "Set kit from hotbar for " + scope + " " + cls);
            return 1;
        } catch (IOException e) {
            err(source, e.getMessage());
            return 0;
        }
    }

    /**
     * Replaces one category with at most the single stack from one slot. An empty slot leaves the
     * category cleared, so setkit also empties categories whose slots hold nothing.
     */
    private static void applyKitSlot(LoadoutSystem lo, String gameId, ClassType cls, LoadoutSystem.Category cat, ItemStack stack) throws IOException {
        // Clearing comes first and runs even when the slot is empty; this is what lets an empty
        // slot wipe out a category's previous entries.
        lo.clearCategory(gameId, cls, cat);
        // A null or empty stack ends the call after the clear, so neither an add nor a
        // default-index change happens.
        if (stack == null || stack.m_41619_()) {
            return;
        }
        // Adds the given stack itself, unlike addAllowedHeld, which reads from the player's hand.
        lo.addAllowedStack(gameId, cls, cat, stack);
        // Index 0 points the default at the first entry, which is the stack just added when the
        // clear above left the category empty.
        lo.setDefaultIndex(gameId, cls, cat, 0);
    }
}
