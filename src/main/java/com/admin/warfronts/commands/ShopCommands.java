/*
 * Adds the shop subcommand, which lets a player in a WAVES match list the configured shop or buy
 * from it. Both paths look up the player's match, stop unless its mode is WAVES and its shop list
 * is non-empty, and compare each entry's minimum wave with the wave system's current wave number.
 * Listing prints every usable entry with its cost and colours it by whether it is unlocked. Buying
 * resolves the typed id to the first matching entry, checks the wave lock and the player's cash,
 * and gives a copy of the parsed stack. Cash is deducted only after the item fits in the
 * inventory.
 */
package com.admin.warfronts.commands;

import com.admin.warfronts.config.GameConfig;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.PlayerMatchState;
import com.admin.warfronts.systems.LoadoutSystem;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

final class ShopCommands {
	private ShopCommands() {
	}

	/**
	 * Returns the "shop" node for WarfrontsCommands.register to attach. Bare "shop" only prints
	 * usage and returns 1.
	 */
	static LiteralArgumentBuilder<CommandSourceStack> register() {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("shop");
		root.executes(ctx -> {
			WarfrontsCommands.ok(ctx.getSource(), "Usage: /warfronts shop <list|buy>");
			return 1;
		});

		root.then(Commands.m_82127_("list").executes(ctx -> {
			ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
			if (player == null) {
				return 0;
			}
			return listShop(player);
		}));

		root.then(Commands.m_82127_("buy")
				.then(Commands.m_82129_("id", WarfrontsCommands.idArg()).executes(ctx -> {
					ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
					if (player == null) {
						return 0;
					}
					String id = StringArgumentType.getString(ctx, "id");
					return buyItem(player, id);
				})));
		return root;
	}

	private static int listShop(ServerPlayer player) {
		MatchInstance match = WarfrontsCommands.gm().getPlayersMatch(player.m_20148_());
		if (match == null || match.config == null || match.config.mode != GameConfig.Mode.WAVES) {
			WarfrontsCommands.err(player.m_20203_(), "Not in a WAVES match");
			return 0;
		}
		if (match.config.waves == null || match.config.waves.shop == null || match.config.waves.shop.isEmpty()) {
			WarfrontsCommands.err(player.m_20203_(), "Shop not configured for this game");
			return 0;
		}

		// This number is compared with each entry's minWave, so wave 0 keeps every entry locked.
		int waveCleared = match.waveSystem.waveNumber();
		PlayerMatchState ps = match.getPlayerState(player.m_20148_());
		// A player without match state is shown $0 instead of getting an error.
		int cash = ps != null ? ps.cash : 0;
		player.m_213846_(Component.m_237113_("Shop (Wave " + waveCleared + ")  Cash: $" + cash)
				.m_130940_(ChatFormatting.GOLD));
		for (GameConfig.ShopItem item : match.config.waves.shop) {
			// Entries with no item text are skipped, the same way buyItem skips them, so the list
			// and the purchase lookup see the same entries.
			if (item == null || item.item == null || item.item.isBlank()) {
				continue;
			}
			String name = itemDisplayName(item.item);
			// A minWave below 1 is raised to 1. For example, minWave 0 is shown as "(wave 1+)" and
			// unlocks when waveNumber reaches 1.
			boolean unlocked = waveCleared >= Math.max(1, item.minWave);
			player.m_213846_(Component.m_237113_("- " + name + "  $" + item.cost + "  (wave "
					+ Math.max(1, item.minWave) + "+)" )
					.m_130940_(unlocked ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY));
		}
		return 1;
	}

	private static int buyItem(ServerPlayer player, String id) {
		MatchInstance match = WarfrontsCommands.gm().getPlayersMatch(player.m_20148_());
		if (match == null || match.config == null || match.config.mode != GameConfig.Mode.WAVES) {
			WarfrontsCommands.err(player.m_20203_(), "Not in a WAVES match");
			return 0;
		}
		if (match.config.waves == null || match.config.waves.shop == null || match.config.waves.shop.isEmpty()) {
			WarfrontsCommands.err(player.m_20203_(), "Shop not configured for this game");
			return 0;
		}

		// Cash is read from and deducted on this state, so without it the purchase stops with no
		// message.
		PlayerMatchState ps = match.getPlayerState(player.m_20148_());
		if (ps == null) {
			return 0;
		}

		int waveCleared = match.waveSystem.waveNumber();

		// Match against the explicit id, or the display name and its sanitized form
		GameConfig.ShopItem found = null;
		for (GameConfig.ShopItem item : match.config.waves.shop) {
			if (item == null || item.item == null || item.item.isBlank()) {
				continue;
			}
			// The key is the explicit id or, failing that, the parsed display name. It matches
			// case-insensitively either as-is or through safeId. For example, the name "Iron
			// Sword" matches "iron_sword" or "IRON_SWORD". The first match wins, so a later entry
			// with the same key can never be bought.
			String key = (item.id != null && !item.id.isBlank()) ? item.id : itemDisplayName(item.item);
			String safeKey = safeId(key);
			if (key.equalsIgnoreCase(id) || safeKey.equalsIgnoreCase(id)) {
				found = item;
				break;
			}
		}

		if (found == null) {
			WarfrontsCommands.err(player.m_20203_(), "Unknown shop item: " + id);
			return 0;
		}

		// The same clamp to at least wave 1 that the list display uses.
		if (waveCleared < Math.max(1, found.minWave)) {
			WarfrontsCommands.err(player.m_20203_(), "Locked until wave " + Math.max(1, found.minWave));
			return 0;
		}

		if (ps.cash < found.cost) {
			WarfrontsCommands.err(player.m_20203_(), "Not enough cash (" + ps.cash + " / " + found.cost + ")");
			return 0;
		}

		// The entry is parsed again here. An unparsable entry can still match through its
		// "(invalid)" name (safeId "_invalid_") and is rejected at this point.
		ItemStack stack = LoadoutSystem.deserializeStackSafe(found.item);
		if (stack == null || stack.m_41619_()) {
			WarfrontsCommands.err(player.m_20203_(), "Invalid shop item");
			return 0;
		}

		// A copy is handed to the inventory, so stack is left untouched and its name can still be
		// used in the message below.
		if (!player.m_36356_(stack.m_41777_())) {
			WarfrontsCommands.err(player.m_20203_(), "Inventory full");
			return 0;
		}
		// This runs only after the add succeeded and cash ≥ cost was checked, so a full inventory
		// costs nothing.
		ps.cash -= found.cost;
		WarfrontsCommands.ok(player.m_20203_(), "Purchased " + stack.m_41786_().getString() + " for $" + found.cost + " (cash $" + ps.cash + ")");
		return 1;
	}

	/**
	 * Returns the stack's hover name, or "(invalid)" when the text does not parse to a non-empty
	 * stack.
	 */
	private static String itemDisplayName(String snbt) {
		ItemStack stack = LoadoutSystem.deserializeStackSafe(snbt);
		if (stack == null || stack.m_41619_()) {
			return "(invalid)";
		}
		return stack.m_41786_().getString();
	}

	/**
	 * Lowercases with the ROOT locale and turns each run of non-alphanumeric characters into a
	 * single underscore. For example, "Diamond Sword!" becomes "diamond_sword_". Null or empty
	 * input gives "item".
	 */
	private static String safeId(String name) {
		if (name == null) {
			return "item";
		}
		String s = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
		if (s.isBlank()) {
			s = "item";
		}
		return s;
	}

}
