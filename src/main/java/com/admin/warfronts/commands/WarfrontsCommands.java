/*
 * Builds the /warfronts root command from each subcommand class's register node and holds the
 * helpers those classes share. The helpers cover the op-level check, argument types, green success
 * and red error messages, resolving the sender to a player, and the GameManager accessor. A bare
 * /warfronts prints a grey "Warfronts".
 */
package com.admin.warfronts.commands;

import com.admin.warfronts.runtime.GameManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class WarfrontsCommands {
	private WarfrontsCommands() {
	}

	/**
	 * Called with the server's dispatcher. Each child register() builds a new node that is
	 * attached under the root literal.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(
			Commands.m_82127_("warfronts")
					.then(GameCommands.register())
					.then(SpawnCommands.register())
					.then(PointCommands.register())
					.then(LoadoutCommands.register())
					.then(WaveCommands.register())
					.then(ShopCommands.register())
					.then(RedeployCommands.register())
					.then(UtilCommands.register())
					.then(CommonCommands.register())
					.then(GuiCommands.register())
					.executes(ctx -> {
						ctx.getSource().m_243053_(Component.m_237113_("Warfronts").m_130940_(ChatFormatting.GRAY));
						return 1;
					})
		);
	}

	/**
	 * Returns 1 or 0 instead of a boolean, so callers test it against 0 and can reuse it as a
	 * command result. Sources below op level 2 get a red message.
	 */
	static int requireAdmin(CommandSourceStack source) {
		if (!source.m_6761_(2)) {
			source.m_81352_(Component.m_237113_("Requires OP level 2+").m_130940_(ChatFormatting.RED));
			return 0;
		}
		return 1;
	}

	/**
	 * A single word token, limited to letters, digits, underscore, hyphen, dot and plus, with no
	 * spaces or quotes.
	 */
	static StringArgumentType idArg() {
		return StringArgumentType.word();
	}

	/**
	 * An integer argument with an inclusive lower bound of min and no upper bound.
	 */
	static IntegerArgumentType posInt(int min) {
		return IntegerArgumentType.integer(min);
	}

	static void ok(CommandSourceStack source, String msg) {
		source.m_243053_(Component.m_237113_(msg).m_130940_(ChatFormatting.GREEN));
	}

	static void err(CommandSourceStack source, String msg) {
		source.m_81352_(Component.m_237113_(msg).m_130940_(ChatFormatting.RED));
	}

	/**
	 * A non-player source is told "Players only" and null is returned. Callers must check for null
	 * and return 0.
	 */
	static ServerPlayer requirePlayer(CommandSourceStack source) {
		try {
			return source.m_81375_();
		} catch (CommandSyntaxException e) {
			err(source, "Players only");
			return null;
		}
	}

	/**
	 * Every subcommand reaches match and config state through the single instance returned here.
	 */
	static GameManager gm() {
		return GameManager.get();
	}

}
