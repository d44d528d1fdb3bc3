/*
 * Adds the spawn subcommands, which edit the spawn list saved in a game's config. Each action
 * loads the config by game id through GameManager, changes or reads cfg.spawns, and saves it back
 * where needed. Any IOException from loading or saving is shown to the sender as an error message.
 * Adding and removing need op level 2. Adding also needs a player, because the new spawn takes
 * that player's dimension, position and rotation.
 */
package com.admin.warfronts.commands;

import com.admin.warfronts.config.GameConfig;
import com.admin.warfronts.config.SpawnConfig;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class SpawnCommands {
	private SpawnCommands() {
	}

	static LiteralArgumentBuilder<CommandSourceStack> register() {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("spawn");
		root.executes(ctx -> {
			WarfrontsCommands.ok(ctx.getSource(), "Usage: /warfronts spawn <add|remove|list>");
			return 1;
		});

		LiteralArgumentBuilder<CommandSourceStack> addCmd = Commands.m_82127_("add");
		var addGameId = Commands.m_82129_("gameId", WarfrontsCommands.idArg());
		var addSpawnId = Commands.m_82129_("spawnId", WarfrontsCommands.idArg());
		// The team node can run on its own, in which case the name defaults to spawnId. The
		// optional name is a greedy string that takes the rest of the line, spaces included, so it
		// must stay the last argument.
		var addTeam = Commands.m_82129_("team", WarfrontsCommands.idArg())
				.executes(ctx -> add(ctx.getSource(), ctx, null));
		addTeam.then(Commands.m_82129_("name", StringArgumentType.greedyString())
				.executes(ctx -> add(ctx.getSource(), ctx, StringArgumentType.getString(ctx, "name"))));
		// The tree is built from the inside out, giving "add <gameId> <spawnId> <team> [name]".
		addSpawnId.then(addTeam);
		addGameId.then(addSpawnId);
		addCmd.then(addGameId);
		root.then(addCmd);

		LiteralArgumentBuilder<CommandSourceStack> removeCmd = Commands.m_82127_("remove");
		removeCmd.then(Commands.m_82129_("gameId", WarfrontsCommands.idArg())
				.then(Commands.m_82129_("spawnId", WarfrontsCommands.idArg())
						.executes(ctx -> remove(ctx.getSource(), ctx))));
		root.then(removeCmd);

		LiteralArgumentBuilder<CommandSourceStack> listCmd = Commands.m_82127_("list");
		listCmd.then(Commands.m_82129_("gameId", WarfrontsCommands.idArg())
				.executes(ctx -> list(ctx.getSource(), ctx)));
		root.then(listCmd);
		return root;
	}

	private static int add(CommandSourceStack source, CommandContext<CommandSourceStack> ctx, String name) {
		// The permission check runs first. A non-player source that has permission then gets
		// "Players only".
		if (WarfrontsCommands.requireAdmin(source) == 0) {
			return 0;
		}
		ServerPlayer player = WarfrontsCommands.requirePlayer(source);
		if (player == null) {
			return 0;
		}
		try {
			String gameId = StringArgumentType.getString(ctx, "gameId");
			String spawnId = StringArgumentType.getString(ctx, "spawnId");
			String team = StringArgumentType.getString(ctx, "team");
			if (team != null) {
				// The team is stored in upper case, so "red" and "RED" give the same teamId.
				team = team.toUpperCase();
			}
			GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(gameId);
			SpawnConfig s = new SpawnConfig();
			s.spawnId = spawnId;
			s.teamId = team;
			// The dimension is stored as the level's resource-location string.
			s.dimension = player.m_9236_().m_46472_().m_135782_().toString();
			s.x = player.m_20185_();
			s.y = player.m_20186_();
			s.z = player.m_20189_();
			s.yaw = player.m_146908_();
			s.pitch = player.m_146909_();
			s.name = name != null ? name : spawnId;
			// Any spawn with the same id, compared case-insensitively, is replaced. The new entry
			// is appended at the end, so re-adding a spawn moves it to the end of the list.
			cfg.spawns.removeIf(existing -> existing.spawnId != null && existing.spawnId.equalsIgnoreCase(spawnId));
			cfg.spawns.add(s);
			WarfrontsCommands.gm().saveGame(cfg);
			WarfrontsCommands.ok(source, "Added spawn " + spawnId + " to " + gameId + " (" + team + ")");
			return 1;
		} catch (IOException e) {
			WarfrontsCommands.err(source, e.getMessage());
			return 0;
		}
	}

	private static int remove(CommandSourceStack source, CommandContext<CommandSourceStack> ctx) {
		if (WarfrontsCommands.requireAdmin(source) == 0) {
			return 0;
		}
		String gameId = StringArgumentType.getString(ctx, "gameId");
		String spawnId = StringArgumentType.getString(ctx, "spawnId");
		try {
			GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(gameId);
			// The config is saved even when nothing matched. The command returns 1 only when at
			// least one spawn was removed.
			boolean removed = cfg.spawns.removeIf(s -> s.spawnId != null && s.spawnId.equalsIgnoreCase(spawnId));
			WarfrontsCommands.gm().saveGame(cfg);
			if (removed) {
				WarfrontsCommands.ok(source, "Removed spawn " + spawnId);
			} else {
				WarfrontsCommands.err(source, "No such spawn: " + spawnId);
			}
			return removed ? 1 : 0;
		} catch (IOException e) {
			WarfrontsCommands.err(source, e.getMessage());
			return 0;
		}
	}

	/**
	 * There is no permission or player check here: any source can list spawns.
	 */
	private static int list(CommandSourceStack source, CommandContext<CommandSourceStack> ctx) {
		String gameId = StringArgumentType.getString(ctx, "gameId");
		try {
			GameConfig cfg = WarfrontsCommands.gm().loadGameConfig(gameId);
			source.m_243053_(Component.m_237113_("Spawns for " + gameId + ":").m_130940_(ChatFormatting.AQUA));
			for (SpawnConfig s : cfg.spawns) {
				// Coordinates are truncated by the int cast, so -3.7 shows as -3. A null teamId
				// prints as "null", and the spawn name is not shown.
				String line = "- " + s.spawnId + " (" + s.teamId + ") @ " + s.dimension + " " + (int) s.x + "," + (int) s.y + "," + (int) s.z;
				source.m_243053_(Component.m_237113_(line).m_130940_(ChatFormatting.GRAY));
			}
			return 1;
		} catch (IOException e) {
			WarfrontsCommands.err(source, e.getMessage());
			return 0;
		}
	}

}
