/*
 * Builds the "gui" subcommand tree: a bare "gui" opens the lobby screen for the calling player,
 * and "gui ops" opens the ops screen only after passing both the admin check and the player check.
 */
package com.admin.warfronts.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

final class GuiCommands {
    private GuiCommands() {}

    static LiteralArgumentBuilder<CommandSourceStack> register() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("gui");

        root.executes(ctx -> {
            ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
            if (player == null) return 0;
            com.admin.warfronts.network.NetworkHandler.openLobbyScreen(player);
            return 1;
        });

        root.then(Commands.m_82127_("ops").executes(ctx -> {
            // The admin check runs before the player check, so a non-admin player is rejected
            // first. Any failed check returns 0 and opens nothing.
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
            if (player == null) return 0;
            com.admin.warfronts.network.NetworkHandler.openOpsScreen(player);
            return 1;
        }));

        return root;
    }
}
