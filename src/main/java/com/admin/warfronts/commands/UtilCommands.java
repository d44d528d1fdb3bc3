/*
 * Adds two read-only diagnostic subcommands for players, neither of which checks permission.
 * "held" reports the main-hand item's registry id and its full SNBT. Each comes with a clickable
 * chat button that copies the text to the clipboard. "match" prints the sender's match id, mode,
 * phase, elapsed and warmup ticks, and their own death and respawn state. It then says whether the
 * configured battlefield box contains the player.
 */
package com.admin.warfronts.commands;

import com.admin.warfronts.config.GameConfig;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.PlayerMatchState;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

final class UtilCommands {
	private UtilCommands() {
	}

	static LiteralArgumentBuilder<CommandSourceStack> register() {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("util");

		root.executes(ctx -> {
			WarfrontsCommands.ok(ctx.getSource(), "Usage: /warfronts util <held|match>");
			return 1;
		});

		root.then(Commands.m_82127_("held").executes(ctx -> {
			ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
			if (player == null) {
				return 0;
			}
			ItemStack st = player.m_21205_();
			if (st.m_41619_()) {
				WarfrontsCommands.err(ctx.getSource(), "Hold an item in your main hand first");
				return 0;
			}

			// Looks up the item's registry key, for example "minecraft:diamond_sword".
			ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(st.m_41720_());
			String itemId = key.toString();
			// The stack is saved into a fresh tag, and the tag's toString gives the SNBT text,
			// including count and any tags.
			String snbt = st.m_41739_(new CompoundTag()).toString();

			Component copyId = Component.m_237113_("[COPY ID]")
				.m_130940_(ChatFormatting.AQUA)
				.m_130938_(s -> s
					.m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, itemId))
					.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Copy item id to clipboard"))));

			// The SNBT is offered only through this copy button; it is never printed in chat.
			Component copySnbt = Component.m_237113_("[COPY SNBT]")
				.m_130940_(ChatFormatting.AQUA)
				.m_130938_(s -> s
					.m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, snbt))
					.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Copy full ItemStack SNBT to clipboard"))));

			ctx.getSource().m_243053_(Component.m_237113_("Held item: ")
				.m_130940_(ChatFormatting.GRAY)
				.m_7220_(Component.m_237113_(itemId).m_130940_(ChatFormatting.WHITE))
				.m_7220_(Component.m_237113_(" "))
				.m_7220_(copyId));
			ctx.getSource().m_243053_(Component.m_237113_("Held SNBT: ")
				.m_130940_(ChatFormatting.GRAY)
				.m_7220_(copySnbt));
			return 1;
		}));

		root.then(Commands.m_82127_("match").executes(ctx -> {
			ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
			if (player == null) {
				return 0;
			}
			MatchInstance match = WarfrontsCommands.gm().getPlayersMatch(player.m_20148_());
			if (match == null || match.config == null) {
				WarfrontsCommands.err(ctx.getSource(), "Not in a match");
				return 0;
			}
			PlayerMatchState ps = match.getPlayerState(player.m_20148_());
			// A null phase is shown as "?".
			String phase = match.phase != null ? match.phase.name() : "?";
			int ticks = match.getTicksElapsed();
			int warmup = match.getWarmupTicksRemaining();

			ctx.getSource().m_243053_(Component.m_237113_("Match: " + match.config.id
					+ "  mode=" + match.config.mode
					+ "  phase=" + phase
					+ "  ticks=" + ticks
					+ "  warmup=" + warmup)
				.m_130940_(ChatFormatting.GRAY));

			// A player can be in a match without a state; the personal line is then skipped.
			if (ps != null) {
				ctx.getSource().m_243053_(Component.m_237113_("You: dead=" + ps.dead
						+ "  respawnTicksRemaining=" + ps.respawnTicksRemaining
						+ "  deaths=" + ps.deaths)
					.m_130940_(ChatFormatting.GRAY));
			}

			GameConfig.BattlefieldConfig b = match.config.battlefield;
			if (b != null && b.enabled) {
				String dim = player.m_9236_().m_46472_().m_135782_().toString();
				// A null or blank battlefield dimension counts as every dimension. Otherwise the
				// player's dimension id must match it, ignoring case.
				boolean sameDim = b.dimension == null || b.dimension.isBlank() || dim.equalsIgnoreCase(b.dimension);
				boolean inside = false;
				if (sameDim) {
					double x = player.m_20185_();
					double y = player.m_20186_();
					double z = player.m_20189_();
					// Bounds are inclusive on every axis: with minX 0 and maxX 10, x = 10 is
					// inside. If a min is greater than its max, inside is always false.
					inside = x >= b.minX && x <= b.maxX && y >= b.minY && y <= b.maxY && z >= b.minZ && z <= b.maxZ;
				}
				ctx.getSource().m_243053_(Component.m_237113_("Battlefield: enabled=true"
						+ " dim=" + (b.dimension == null ? "" : b.dimension)
						+ "  youDim=" + dim
						+ "  sameDim=" + sameDim
						+ "  inside=" + inside)
					.m_130940_(ChatFormatting.GRAY));
				ctx.getSource().m_243053_(Component.m_237113_("Bounds: ["
						+ fmt(b.minX) + "," + fmt(b.minY) + "," + fmt(b.minZ) + "] -> ["
						+ fmt(b.maxX) + "," + fmt(b.maxY) + "," + fmt(b.maxZ) + "]")
					.m_130940_(ChatFormatting.GRAY));
			} else {
				ctx.getSource().m_243053_(Component.m_237113_("Battlefield: DISABLED")
					.m_130940_(ChatFormatting.GRAY));
			}
			return 1;
		}));

		return root;
	}

	/**
	 * Values within 1e-6 of a whole number print as integers, so 64.0 and 63.9999999 both give
	 * "64". Others print with two decimals and a dot as the separator, so 12.5 gives "12.50".
	 */
	private static String fmt(double v) {
		if (Math.abs(v - Math.rint(v)) < 1e-6D) {
			return Long.toString(Math.round(v));
		}
		return String.format(Locale.ROOT, "%.2f", v);
	}

}
