/*
 * Builds the "redeploy" command, which sends the calling player back to the deploy screen of their
 * current match. A player who is still alive goes through the match's death handling first, then
 * has the respawn wait set to zero and the inventory cleared. On both paths the player state is
 * marked dead, the spawn system prepares the player, and the deploy screen opens. The command
 * returns 0 when the source is not a player, the player has no match or no state, or the match has
 * ended.
 */
package com.admin.warfronts.commands;

import com.admin.warfronts.network.NetworkHandler;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.MatchPhase;
import com.admin.warfronts.runtime.PlayerMatchState;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class RedeployCommands {
    private RedeployCommands() {}

    static LiteralArgumentBuilder<CommandSourceStack> register() {
        return Commands.m_82127_("redeploy")
                .executes(ctx -> {
                    ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
                    if (player == null) return 0;

                    MatchInstance match = WarfrontsCommands.gm().getPlayersMatch(player.m_20148_());
                    if (match == null) {
                        WarfrontsCommands.err(ctx.getSource(), "Not in a match");
                        return 0;
                    }
                    if (match.phase == MatchPhase.ENDED) {
                        WarfrontsCommands.err(ctx.getSource(), "Match ended");
                        return 0;
                    }

                    PlayerMatchState ps = match.getPlayerState(player.m_20148_());
                    if (ps == null) {
                        WarfrontsCommands.err(ctx.getSource(), "Not in a match");
                        return 0;
                    }

                    // A living player redeploys voluntarily: count it as a death with no respawn wait.
                    boolean voluntaryRedeploy = !ps.dead;
                    if (voluntaryRedeploy) {
                        match.onPlayerDeath(player.f_8924_, player, null);
                        // The state is looked up again after onPlayerDeath, and null is checked,
                        // so the zero wait is written to whatever state the match holds after
                        // death handling.
                        ps = match.getPlayerState(player.m_20148_());
                        if (ps != null) {
                            ps.respawnTicksRemaining = 0;
                        }

                        // Inventory is cleared as on death.
                        player.m_150109_().m_6211_();
                        player.m_213846_(Component
                                .m_237113_("Redeploying...")
                                .m_130940_(ChatFormatting.GRAY));
                    }

                    // Mark the player dead before opening the deploy screen.
                    ps = match.getPlayerState(player.m_20148_());
                    if (ps != null) {
                        // This also applies to a player who was already dead, just before
                        // prepareForRespawn and the screen opening.
                        ps.dead = true;
                    }
                    match.spawnSystem.prepareForRespawn(player);

                    NetworkHandler.openDeployScreen(player, match);

                    WarfrontsCommands.ok(ctx.getSource(), "Opened deploy screen");
                    return 1;
                });
    }
}
