/*
 * Lets a client ask the server to run a warfronts command as the sending player. The text is
 * trimmed, stripped of one leading slash, and must begin with warfronts in any casing. The
 * redeploy, game leave and gui subcommands are open to everyone; anything else needs permission
 * level 2.
 */
package com.admin.warfronts.network;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class C2SRunCommand {
	public String command;
 
	public C2SRunCommand() {}
	public C2SRunCommand(String command) {
		this.command = command;
	}
 
	public static void encode(C2SRunCommand msg, FriendlyByteBuf buf) {
		buf.m_130070_(msg.command != null ? msg.command : "");
	}
 
	public static C2SRunCommand decode(FriendlyByteBuf buf) {
		C2SRunCommand msg = new C2SRunCommand();
		msg.command = buf.m_130277_();
		return msg;
	}
 
	public static void handle(C2SRunCommand msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			if (player == null) return;
 
			String cmd = msg.command != null ? msg.command.trim() : "";
			// Only one slash is removed, so //warfronts gui leaves /warfronts gui, which then
			// fails the prefix check.
			if (cmd.startsWith("/")) cmd = cmd.substring(1).trim();
 
			if (cmd.isBlank()) {
				player.m_213846_(Component.m_237113_("Command is empty").m_130940_(ChatFormatting.RED));
				return;
			}
 
			String lower = cmd.toLowerCase(Locale.ROOT);
			if (!lower.startsWith("warfronts")) {
				player.m_213846_(Component.m_237113_("Only warfronts commands are allowed").m_130940_(ChatFormatting.RED));
				return;
			}

			// Each subcommand must match exactly or be followed by a space, so warfronts guide is
			// not treated as gui. Example: /Warfronts GUI open lowers to warfronts gui open and
			// counts as gui.
			boolean isRedeploy = lower.equals("warfronts redeploy") || lower.startsWith("warfronts redeploy ");
			boolean isLeaveMatch = lower.equals("warfronts game leave") || lower.startsWith("warfronts game leave ");
			boolean isGui = lower.equals("warfronts gui") || lower.startsWith("warfronts gui ");
			boolean allowedForRegularPlayers = isRedeploy || isLeaveMatch || isGui;
			if (!allowedForRegularPlayers && !player.m_20310_(2)) {
				player.m_213846_(Component.m_237113_("Requires OP level 2+").m_130940_(ChatFormatting.RED));
				return;
			}
 
			MinecraftServer server = player.m_20194_();
			if (server == null) return;
			CommandSourceStack source = player.m_20203_();
			// The original casing of cmd is executed, not the lowered copy, using the player's own
			// command source.
			server.m_129892_().m_230957_(source, cmd);
		});
		ctx.get().setPacketHandled(true);
	}
}
