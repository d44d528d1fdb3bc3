/*
 * Builds the "wave" command tree that admins use to configure and inspect the wave spawner of a
 * running match. Nearly every leaf follows one path: check admin rights, look up the active match
 * by id, change `match.waveSystem`, then call `persistWaveSettings` to copy the in-memory wave
 * state into `match.config.waves` and save the whole game config. The "disable" and "set reset"
 * leaves change only in-memory state and save nothing. The "list", "leaderboard" and "help" leaves
 * only print. Every handler returns 1 on success and 0 on any failure, following the Brigadier
 * convention.
 */
package com.admin.warfronts.commands;

import com.admin.warfronts.config.CommonConfig;
import com.admin.warfronts.config.GameConfig;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.WavesLeaderboard;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

/**
 * Static-only holder with a private constructor, so it is never instantiated and keeps no state of
 * its own; all state lives on the match objects it looks up.
 */
final class WaveCommands {
    private WaveCommands() {}

    /**
     * Returns the unattached "wave" literal with all subcommands already built; the caller must
     * add it under its own parent node. Children are added bottom-up because Brigadier's `then`
     * builds a child node at the moment it is called, so a child must be complete before it is
     * attached.
     */
    static LiteralArgumentBuilder<CommandSourceStack> register() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("wave");

        // Bare "wave" prints a usage line to any source with no admin check, and counts as
        // success.
        root.executes(ctx -> {
            WarfrontsCommands.ok(ctx.getSource(), "Usage: /warfronts wave <help|enable|disable|add|addEgg|clear|list|set|leaderboard>");
            return 1;
        });

        // Help is open to every source because it only prints fixed text.
        root.then(Commands.m_82127_("help").executes(ctx -> {
            printHelp(ctx.getSource());
            return 1;
        }));

        // enable <id> <spawnTeam>
        LiteralArgumentBuilder<CommandSourceStack> enable = Commands.m_82127_("enable");
        // Both "id" and "spawnTeam" must be given, because only the innermost node has `executes`;
        // typing just "enable <id>" leaves the command incomplete and Brigadier rejects it.
        RequiredArgumentBuilder<CommandSourceStack, String> enableId = Commands.m_82129_("id", WarfrontsCommands.idArg());

        enableId.then(Commands.m_82129_("spawnTeam", WarfrontsCommands.idArg()).executes(ctx -> {
            // A 0 from `requireAdmin` means the source was refused, and the handler stops with
            // result 0 before touching any match; every mutating handler below starts with this
            // same guard.
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            String team = StringArgumentType.getString(ctx, "spawnTeam");
            // `getMatch` yields null when no match with this id is active, and the command then
            // fails without changing anything.
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            // `enable` runs before `persistWaveSettings` because the persist step reads the spawn
            // team back out of the wave system; in the reverse order the saved config would keep
            // the old team.
            match.waveSystem.enable(team);
            persistWaveSettings(match, ctx.getSource());
            // The upper-casing applies only to the chat message; `enable` receives the team string
            // exactly as typed.
            WarfrontsCommands.ok(ctx.getSource(), "Wave spawner enabled (spawnTeam=" + team.toUpperCase() + ")");
            return 1;
        }));

        enable.then(enableId);
        root.then(enable);

        // disable <id>
        LiteralArgumentBuilder<CommandSourceStack> disable = Commands.m_82127_("disable");
        disable.then(Commands.m_82129_("id", WarfrontsCommands.idArg()).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            // Unlike most setters, this does not call `persistWaveSettings`, so it changes only
            // the running wave system and the saved config stays as it was.
            match.waveSystem.disable();
            WarfrontsCommands.ok(ctx.getSource(), "Wave spawner disabled");
            return 1;
        }));
        root.then(disable);

        // addEgg <id> -> uses the spawn egg in the player's MAIN HAND
        LiteralArgumentBuilder<CommandSourceStack> addEgg = Commands.m_82127_("addEgg");
        addEgg.then(Commands.m_82129_("id", WarfrontsCommands.idArg()).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            // The player is required only after the admin check passes, because this subcommand
            // reads the sender's held item; a non-player source gets result 0.
            ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
            if (player == null) return 0;

            String id = StringArgumentType.getString(ctx, "id");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }

            // Reads the item stack the player is holding. An empty hand is rejected first, so the
            // instance check below only ever sees a real item.
            ItemStack st = player.m_21205_();
            if (st.m_41619_()) {
                WarfrontsCommands.err(ctx.getSource(), "Hold a spawn egg in your main hand");
                return 0;
            }

            Item item = st.m_41720_();
            // The pattern variable `egg` is bound only when the held item is a `SpawnEggItem`, so
            // any other item, such as a sword, ends here with an error.
            if (!(item instanceof SpawnEggItem egg)) {
                WarfrontsCommands.err(ctx.getSource(), "That item is not a spawn egg");
                return 0;
            }

            // Asks the egg for the entity type it produces, passing data read from the same stack.
            // The type is then turned into its registry key, for example "minecraft:zombie", which
            // is the same form the "add" subcommand accepts.
            EntityType<?> type = egg.m_43228_(st.m_41783_());
            ResourceLocation typeId = BuiltInRegistries.f_256780_.m_7981_(type);
            // A null key means the type has no registry entry. That case is reported here rather
            // than being passed on to the wave system.
            if (typeId == null) {
                WarfrontsCommands.err(ctx.getSource(), "Could not resolve entity type from egg");
                return 0;
            }

            // A false result from `addEntityType` means the wave system refused the type. Nothing
            // is saved in that case, so the config is written only after a successful add.
            boolean added = match.waveSystem.addEntityType(typeId);
            if (!added) {
                WarfrontsCommands.err(ctx.getSource(), "Invalid entity type: " + typeId);
                return 0;
            }

            persistWaveSettings(match, ctx.getSource());
            WarfrontsCommands.ok(ctx.getSource(), "Added wave entity: " + typeId);
            return 1;
        }));
        root.then(addEgg);

        // add <id> <entity>
        LiteralArgumentBuilder<CommandSourceStack> add = Commands.m_82127_("add");
        RequiredArgumentBuilder<CommandSourceStack, String> addId = Commands.m_82129_("id", WarfrontsCommands.idArg());
        // The greedy string takes the rest of the input, spaces included, so "entity" has to stay
        // the last argument of this branch; an example value is "minecraft:zombie".
        addId.then(Commands.m_82129_("entity", StringArgumentType.greedyString()).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            String ent = StringArgumentType.getString(ctx, "entity");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            // A null parse result is reported as a malformed id. This is kept separate from the
            // check below, which catches ids that are well-formed but that the wave system
            // rejects.
            ResourceLocation rl = ResourceLocation.m_135820_(ent);
            if (rl == null) {
                WarfrontsCommands.err(ctx.getSource(), "Invalid entity id: " + ent + " (example: minecraft:zombie)");
                return 0;
            }
            boolean added = match.waveSystem.addEntityType(rl);
            if (!added) {
                WarfrontsCommands.err(ctx.getSource(), "Unknown entity type: " + rl);
                return 0;
            }
            persistWaveSettings(match, ctx.getSource());
            WarfrontsCommands.ok(ctx.getSource(), "Added wave entity: " + rl);
            return 1;
        }));
        add.then(addId);
        root.then(add);

        // clear <id>
        LiteralArgumentBuilder<CommandSourceStack> clear = Commands.m_82127_("clear");
        clear.then(Commands.m_82129_("id", WarfrontsCommands.idArg()).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            // Clears the whole entity list and saves it, so the saved `entityTypes` becomes an
            // empty list.
            match.waveSystem.clearEntityTypes();
            persistWaveSettings(match, ctx.getSource());
            WarfrontsCommands.ok(ctx.getSource(), "Cleared wave entity list");
            return 1;
        }));
        root.then(clear);

        // list <id>
        LiteralArgumentBuilder<CommandSourceStack> list = Commands.m_82127_("list");
        list.then(Commands.m_82129_("id", WarfrontsCommands.idArg()).executes(ctx -> {
            // Listing also requires admin rights, although it changes nothing.
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            var ws = match.waveSystem;
            // First line of output: the word ENABLED in green or DISABLED in red, depending on
            // `isEnabled()`.
            ctx.getSource().m_243053_(Component.m_237113_("Wave: ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(ws.isEnabled() ? "ENABLED" : "DISABLED").m_130940_(ws.isEnabled() ? ChatFormatting.GREEN : ChatFormatting.RED)));
            // Null spawn team or spawn id values are printed as empty text. Interval values are
            // printed in ticks as stored, while the setters take seconds, so a 30-second interval
            // shows as intervalTicks=600 at 20 ticks per second.
            ctx.getSource().m_243053_(Component.m_237113_(
                    "wave=" + ws.waveNumber()
                            + " spawnTeam=" + (ws.spawnTeamId() == null ? "" : ws.spawnTeamId())
                            + " spawnId=" + (ws.spawnId() == null ? "" : ws.spawnId())
                            + " spawnIds=" + ws.spawnIds()
                            + " intervalTicks=" + ws.waveIntervalTicks()
                            + " intervalDeltaTicksPerWave=" + ws.intervalDeltaTicksPerWave()
                            + " minIntervalTicks=" + ws.minIntervalTicks()
                            + " size=" + ws.waveSize()
                            + " sizePerWave=" + ws.waveSizePerWave()
                            + " maxWaveSize=" + ws.maxWaveSize()
                            + " maxAlive=" + ws.maxAlive()
                            + " alive=" + ws.aliveCount()
            ).m_130940_(ChatFormatting.GRAY));
            ctx.getSource().m_243053_(Component.m_237113_("Entities: " + ws.entityTypes()).m_130940_(ChatFormatting.GRAY));

            // The balance line is printed only when the wave system holds a balance object.
            var bal = ws.balance();
            if (bal != null) {
                ctx.getSource().m_243053_(Component.m_237113_(
                        "Balance: healthBase=" + bal.healthBaseMult
                                + " healthPerWave=" + bal.healthPerWave
                                + " damageBase=" + bal.damageBaseMult
                                + " damagePerWave=" + bal.damagePerWave
                                + " speedBase=" + bal.speedBaseMult
                                + " speedPerWave=" + bal.speedPerWave
                ).m_130940_(ChatFormatting.GRAY));
            }
            // Overrides are joined into one line, for example "w3 h=1.5 d=2.0 s=1.0 | w5 h=2.0
            // d=1.0 s=0.8". Each multiplier appears only when it is non-null.
            if (!ws.waveOverrides().isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (var o : ws.waveOverrides()) {
                    // Null entries in the override list are skipped, both here and when saving.
                    if (o == null) continue;
                    // The separator goes before every entry except the first written one, so
                    // skipped nulls never leave a stray " | ".
                    if (sb.length() > 0) sb.append(" | ");
                    sb.append("w").append(o.wave);
                    if (o.healthMult != null) sb.append(" h=").append(o.healthMult);
                    if (o.damageMult != null) sb.append(" d=").append(o.damageMult);
                    if (o.speedMult != null) sb.append(" s=").append(o.speedMult);
                }
                ctx.getSource().m_243053_(Component.m_237113_("Wave overrides: " + sb).m_130940_(ChatFormatting.GRAY));
            }
            return 1;
        }));
        root.then(list);

        // set <id> <...>
        LiteralArgumentBuilder<CommandSourceStack> set = Commands.m_82127_("set");
        RequiredArgumentBuilder<CommandSourceStack, String> setId = Commands.m_82129_("id", WarfrontsCommands.idArg());

        // `integer(1)` makes Brigadier reject 0 or negative seconds before the handler runs, so
        // `setWaveIntervalSeconds` always receives at least 1.
        setId.then(Commands.m_82127_("interval").then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1)).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            int s = IntegerArgumentType.getInteger(ctx, "seconds");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            match.waveSystem.setWaveIntervalSeconds(s);
            persistWaveSettings(match, ctx.getSource());
            WarfrontsCommands.ok(ctx.getSource(), "Wave interval set to " + s + "s");
            return 1;
        })));

        // The base wave size must be at least 1; Brigadier enforces this while parsing.
        setId.then(Commands.m_82127_("size").then(Commands.m_82129_("count", IntegerArgumentType.integer(1)).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            int c = IntegerArgumentType.getInteger(ctx, "count");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            match.waveSystem.setWaveSize(c);
            persistWaveSettings(match, ctx.getSource());
            WarfrontsCommands.ok(ctx.getSource(), "Wave size set to " + c);
            return 1;
        })));

        // The cap on living wave mobs must be at least 1; it is passed through unchanged.
        setId.then(Commands.m_82127_("maxAlive").then(Commands.m_82129_("count", IntegerArgumentType.integer(1)).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            int c = IntegerArgumentType.getInteger(ctx, "count");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            match.waveSystem.setMaxAlive(c);
            persistWaveSettings(match, ctx.getSource());
            WarfrontsCommands.ok(ctx.getSource(), "Wave maxAlive set to " + c);
            return 1;
        })));

        // Unlike the other counts, 0 is accepted here. This lets the per-wave growth be switched
        // off, so every wave keeps the base size.
        setId.then(Commands.m_82127_("sizePerWave").then(Commands.m_82129_("count", IntegerArgumentType.integer(0)).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            int c = IntegerArgumentType.getInteger(ctx, "count");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            match.waveSystem.setWaveSizePerWave(c);
            persistWaveSettings(match, ctx.getSource());
            WarfrontsCommands.ok(ctx.getSource(), "Wave sizePerWave set to " + c);
            return 1;
        })));

        // The ceiling for the growing wave size has a minimum of 1; this handler does not compare
        // it with the base size.
        setId.then(Commands.m_82127_("maxWaveSize").then(Commands.m_82129_("count", IntegerArgumentType.integer(1)).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            int c = IntegerArgumentType.getInteger(ctx, "count");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            match.waveSystem.setMaxWaveSize(c);
            persistWaveSettings(match, ctx.getSource());
            WarfrontsCommands.ok(ctx.getSource(), "Wave maxWaveSize set to " + c);
            return 1;
        })));

        // This is the only signed setting. Values from -3600 to 3600 seconds are accepted, so
        // negative values are allowed, and the value is passed on as whole seconds.
        setId.then(Commands.m_82127_("intervalPerWave").then(Commands.m_82129_("seconds", IntegerArgumentType.integer(-3600, 3600)).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            int s = IntegerArgumentType.getInteger(ctx, "seconds");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            match.waveSystem.setIntervalDeltaSecondsPerWave(s);
            persistWaveSettings(match, ctx.getSource());
            WarfrontsCommands.ok(ctx.getSource(), "Wave intervalPerWave set to " + s + "s");
            return 1;
        })));

        // The minimum interval is at least 1 second. When saved, it is clamped to at least 1 again
        // after converting from ticks.
        setId.then(Commands.m_82127_("minInterval").then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1)).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            int s = IntegerArgumentType.getInteger(ctx, "seconds");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            match.waveSystem.setMinIntervalSeconds(s);
            persistWaveSettings(match, ctx.getSource());
            WarfrontsCommands.ok(ctx.getSource(), "Wave minInterval set to " + s + "s");
            return 1;
        })));

        // Resets only the wave counter and does not save. The wave number is not among the fields
        // that `persistWaveSettings` copies anyway.
        setId.then(Commands.m_82127_("reset").executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            match.waveSystem.resetWaveNumber();
            WarfrontsCommands.ok(ctx.getSource(), "Wave number reset");
            return 1;
        }));

        // spawnTeam <TEAM>
        setId.then(Commands.m_82127_("spawnTeam").then(Commands.m_82129_("team", WarfrontsCommands.idArg()).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            String t = StringArgumentType.getString(ctx, "team");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            // Sets the spawn team without enabling the spawner, unlike "enable <id> <spawnTeam>";
            // as with enable, the upper-casing is only for the message.
            match.waveSystem.setSpawnTeamId(t);
            persistWaveSettings(match, ctx.getSource());
            WarfrontsCommands.ok(ctx.getSource(), "Wave spawnTeam set to " + t.toUpperCase());
            return 1;
        })));

        // spawnId <SPAWN>
        setId.then(Commands.m_82127_("spawnId").then(Commands.m_82129_("spawn", WarfrontsCommands.idArg()).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            String s = StringArgumentType.getString(ctx, "spawn");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            // Sets the single `spawnId`, which is saved separately from the `spawnIds` list that
            // spawnAdd and spawnClear manage.
            match.waveSystem.setSpawnId(s);
            persistWaveSettings(match, ctx.getSource());
            WarfrontsCommands.ok(ctx.getSource(), "Wave spawnId set to " + s);
            return 1;
        })));

        // spawnAdd <SPAWN>
        setId.then(Commands.m_82127_("spawnAdd").then(Commands.m_82129_("spawn", WarfrontsCommands.idArg()).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            String s = StringArgumentType.getString(ctx, "spawn");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            // Appends one id to the spawn list; each call saves the list again as a fresh copy.
            match.waveSystem.addSpawnId(s);
            persistWaveSettings(match, ctx.getSource());
            WarfrontsCommands.ok(ctx.getSource(), "Added wave spawnId " + s);
            return 1;
        })));

        // spawnClear
        setId.then(Commands.m_82127_("spawnClear").executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            String id = StringArgumentType.getString(ctx, "id");
            MatchInstance match = WarfrontsCommands.gm().getMatch(id);
            if (match == null) {
                WarfrontsCommands.err(ctx.getSource(), "No active match for " + id);
                return 0;
            }
            // Empties only the `spawnIds` list; the single `spawnId` set above is left untouched.
            match.waveSystem.clearSpawnIds();
            persistWaveSettings(match, ctx.getSource());
            WarfrontsCommands.ok(ctx.getSource(), "Cleared wave spawnIds list");
            return 1;
        }));

        // Each leaf passes a fixed field name to `setBalance`. Base multipliers are limited to 0.1
        // through 100, and per-wave terms to -10 through 10, so per-wave values may be negative.
        setId.then(Commands.m_82127_("balance")
                .then(Commands.m_82127_("healthBase").then(Commands.m_82129_("mult", DoubleArgumentType.doubleArg(0.1, 100.0)).executes(ctx -> setBalance(ctx.getSource(), ctx, "healthBase"))))
                .then(Commands.m_82127_("healthPerWave").then(Commands.m_82129_("mult", DoubleArgumentType.doubleArg(-10.0, 10.0)).executes(ctx -> setBalance(ctx.getSource(), ctx, "healthPerWave"))))
                .then(Commands.m_82127_("damageBase").then(Commands.m_82129_("mult", DoubleArgumentType.doubleArg(0.1, 100.0)).executes(ctx -> setBalance(ctx.getSource(), ctx, "damageBase"))))
                .then(Commands.m_82127_("damagePerWave").then(Commands.m_82129_("mult", DoubleArgumentType.doubleArg(-10.0, 10.0)).executes(ctx -> setBalance(ctx.getSource(), ctx, "damagePerWave"))))
                .then(Commands.m_82127_("speedBase").then(Commands.m_82129_("mult", DoubleArgumentType.doubleArg(0.1, 100.0)).executes(ctx -> setBalance(ctx.getSource(), ctx, "speedBase"))))
                .then(Commands.m_82127_("speedPerWave").then(Commands.m_82129_("mult", DoubleArgumentType.doubleArg(-10.0, 10.0)).executes(ctx -> setBalance(ctx.getSource(), ctx, "speedPerWave"))))
        );

        // All four arguments are required, because only the innermost node executes. The health
        // multiplier has a floor of 0.1, while damage and speed accept 0.0.
        setId.then(Commands.m_82127_("waveOverride")
                .then(Commands.m_82129_("wave", IntegerArgumentType.integer(1))
                        .then(Commands.m_82129_("healthMult", DoubleArgumentType.doubleArg(0.1, 100.0))
                                .then(Commands.m_82129_("damageMult", DoubleArgumentType.doubleArg(0.0, 100.0))
                                        .then(Commands.m_82129_("speedMult", DoubleArgumentType.doubleArg(0.0, 100.0))
                                                .executes(ctx -> setWaveOverride(ctx.getSource(), ctx)))))));

        // Removes the override for one wave number, which must be at least 1.
        setId.then(Commands.m_82127_("clearWaveOverride")
                .then(Commands.m_82129_("wave", IntegerArgumentType.integer(1))
                        .executes(ctx -> clearWaveOverride(ctx.getSource(), ctx))));

        // Takes no wave argument and drops every override for the match.
        setId.then(Commands.m_82127_("clearWaveOverrides")
                .executes(ctx -> clearWaveOverrides(ctx.getSource(), ctx)));

        // `set` is attached only after every `setId` child has been added, and `root` only after
        // `set` is complete, because `then` builds the child at the time of the call.
        set.then(setId);
        root.then(set);

        // leaderboard [n]
        LiteralArgumentBuilder<CommandSourceStack> leaderboard = Commands.m_82127_("leaderboard")
                .executes(ctx -> showLeaderboard(ctx.getSource(), 10))
                .then(Commands.m_82129_("n", IntegerArgumentType.integer(1, 50))
                        .executes(ctx -> showLeaderboard(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "n"))));
        // With no argument the leaderboard shows the top 10. An explicit n must be 1 through 50.
        // No admin check applies here.
        root.then(leaderboard);

        // The returned builder still has to be registered by the caller before any of these
        // commands exist.
        return root;
    }

    /**
     * Persist current in-memory WAVES config into the match's game config and save it.
     */
    private static void persistWaveSettings(MatchInstance match, CommandSourceStack source) {
        // Without a match or a config there is nowhere to write, so the method returns silently. A
        // missing `waves` section is created so that the copying below always has a target.
        if (match == null || match.config == null) return;
        if (match.config.waves == null) match.config.waves = new GameConfig.WavesConfig();
        var ws = match.waveSystem;
        var cfg = match.config.waves;

        cfg.spawnTeamId = ws.spawnTeamId();
        cfg.spawnId = ws.spawnId();
        // A new list is built, so later edits to the wave system's spawn list do not change the
        // saved config object.
        cfg.spawnIds = new ArrayList<>(ws.spawnIds());

        // Ticks are converted back to seconds with integer division at 20 ticks per second, then
        // clamped to at least 1. For example 610 ticks gives 30, and 10 ticks gives 0, which is
        // raised to 1.
        cfg.waveIntervalSeconds = Math.max(1, ws.waveIntervalTicks() / 20);
        cfg.waveSize = ws.waveSize();
        cfg.waveSizePerWave = ws.waveSizePerWave();
        cfg.maxWaveSize = ws.maxWaveSize();
        // This conversion has no clamp and truncates toward zero, so the sign is kept. For example
        // -30 ticks gives -1, and 10 ticks gives 0.
        cfg.intervalDeltaSecondsPerWave = ws.intervalDeltaTicksPerWave() / 20;
        cfg.minIntervalSeconds = Math.max(1, ws.minIntervalTicks() / 20);
        cfg.maxAlive = ws.maxAlive();

        // The saved list is rebuilt from scratch each time and stores entity ids as strings, so
        // removals such as "clear" are saved too.
        cfg.entityTypes = new ArrayList<>();
        for (var rl : ws.entityTypes()) cfg.entityTypes.add(rl.toString());

        // The balance object is stored by reference, not copied. When the wave system has no
        // balance, the config keeps whatever balance it already had.
        if (ws.balance() != null) {
            cfg.balance = ws.balance();
        }
        // Overrides are always rebuilt. With zero overrides in memory, the saved list becomes
        // empty rather than keeping old entries.
        cfg.waveOverrides = new ArrayList<>();
        for (var o : ws.waveOverrides()) {
            if (o == null) continue;
            // Copy each override into a new instance
            var c = new GameConfig.WaveOverride();
            c.wave = o.wave;
            c.healthMult = o.healthMult;
            c.damageMult = o.damageMult;
            c.speedMult = o.speedMult;
            cfg.waveOverrides.add(c);
        }

        // `normalize()` runs after every field is copied and before saving, so whatever it adjusts
        // applies to the values that get written.
        cfg.normalize();

        try {
            // The whole match config is saved, not only the waves section. If saving fails, the
            // in-memory change stays in place and the calling handler still sends its success
            // message after this error.
            WarfrontsCommands.gm().saveGame(match.config);
        } catch (IOException e) {
            // Falls back to the exception's `toString()` when the message is null, so the reply
            // always says what failed.
            WarfrontsCommands.err(source, "Could not save wave settings: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
        }
    }

    /**
     * Shared handler for the six balance leaves. It reads "mult" from the context, changes one
     * field of the current balance, stores it back in the wave system and saves.
     */
    private static int setBalance(CommandSourceStack source, CommandContext<CommandSourceStack> ctx, String field) {
        if (WarfrontsCommands.requireAdmin(source) == 0) return 0;
        String id = StringArgumentType.getString(ctx, "id");
        double mult = DoubleArgumentType.getDouble(ctx, "mult");

        MatchInstance match = WarfrontsCommands.gm().getMatch(id);
        if (match == null) {
            WarfrontsCommands.err(source, "No active match for " + id);
            return 0;
        }

        var b = match.waveSystem.balance();
        // With no existing balance, a fresh `ZombieBalance` is started, so the other five fields
        // keep whatever defaults that class gives them.
        if (b == null) b = new GameConfig.ZombieBalance();
        switch (field) {
            case "healthBase" -> b.healthBaseMult = mult;
            case "healthPerWave" -> b.healthPerWave = mult;
            case "damageBase" -> b.damageBaseMult = mult;
            case "damagePerWave" -> b.damagePerWave = mult;
            case "speedBase" -> b.speedBaseMult = mult;
            case "speedPerWave" -> b.speedPerWave = mult;
            // The shown callers pass only the six names above, so this branch fails only if a new
            // leaf passes a name that the switch does not handle.
            default -> {
                WarfrontsCommands.err(source, "Unknown balance field");
                return 0;
            }
        }
        // The balance is written back even when the object was changed in place, which also covers
        // the case where a fresh object was created above.
        match.waveSystem.setBalance(b);
        persistWaveSettings(match, source);
        WarfrontsCommands.ok(source, "Wave balance " + field + " set to " + mult);
        return 1;
    }

    /**
     * Builds a new override from the four parsed arguments, so all three multipliers are set. How
     * an existing override for the same wave is handled is up to `setWaveOverride`.
     */
    private static int setWaveOverride(CommandSourceStack source, CommandContext<CommandSourceStack> ctx) {
        if (WarfrontsCommands.requireAdmin(source) == 0) return 0;
        String id = StringArgumentType.getString(ctx, "id");
        int wave = IntegerArgumentType.getInteger(ctx, "wave");
        double health = DoubleArgumentType.getDouble(ctx, "healthMult");
        double damage = DoubleArgumentType.getDouble(ctx, "damageMult");
        double speed = DoubleArgumentType.getDouble(ctx, "speedMult");

        MatchInstance match = WarfrontsCommands.gm().getMatch(id);
        if (match == null) {
            WarfrontsCommands.err(source, "No active match for " + id);
            return 0;
        }

        // A new object is used here instead of editing an existing one, and saving copies it
        // again, so the wave system and the config never share this instance.
        var o = new GameConfig.WaveOverride();
        o.wave = wave;
        o.healthMult = health;
        o.damageMult = damage;
        o.speedMult = speed;

        match.waveSystem.setWaveOverride(o);
        persistWaveSettings(match, source);
        WarfrontsCommands.ok(source, "Wave override set for wave " + wave);
        return 1;
    }

    private static int clearWaveOverride(CommandSourceStack source, CommandContext<CommandSourceStack> ctx) {
        if (WarfrontsCommands.requireAdmin(source) == 0) return 0;
        String id = StringArgumentType.getString(ctx, "id");
        int wave = IntegerArgumentType.getInteger(ctx, "wave");

        MatchInstance match = WarfrontsCommands.gm().getMatch(id);
        if (match == null) {
            WarfrontsCommands.err(source, "No active match for " + id);
            return 0;
        }

        // The wave number is passed on as given. An id with no override for that wave still
        // reaches the save step and reports success.
        match.waveSystem.clearWaveOverride(wave);
        persistWaveSettings(match, source);
        WarfrontsCommands.ok(source, "Cleared wave override for wave " + wave);
        return 1;
    }

    private static int clearWaveOverrides(CommandSourceStack source, CommandContext<CommandSourceStack> ctx) {
        if (WarfrontsCommands.requireAdmin(source) == 0) return 0;
        String id = StringArgumentType.getString(ctx, "id");

        MatchInstance match = WarfrontsCommands.gm().getMatch(id);
        if (match == null) {
            WarfrontsCommands.err(source, "No active match for " + id);
            return 0;
        }

        // Clears every override in memory. The save that follows then writes an empty override
        // list.
        match.waveSystem.clearWaveOverrides();
        persistWaveSettings(match, source);
        WarfrontsCommands.ok(source, "Cleared all wave overrides");
        return 1;
    }

    /**
     * The leaderboard can be read by any source, but only when the common config enables it;
     * otherwise the command fails with result 0.
     */
    private static int showLeaderboard(CommandSourceStack source, int n) {
        if (!CommonConfig.get().wavesLeaderboardEnabled) {
            WarfrontsCommands.err(source, "Leaderboard is disabled (common.json: wavesLeaderboardEnabled=false)");
            return 0;
        }

        WavesLeaderboard lb = WarfrontsCommands.gm().wavesLeaderboard();
        // `top(n)` can return fewer than n entries, so the header shows the real count; for
        // example, asking for 10 with 3 recorded players prints "Top 3".
        List<WavesLeaderboard.Entry> top = lb.top(n);

        source.m_243053_(Component.m_237113_("WAVES Leaderboard (Top " + top.size() + ")").m_130940_(ChatFormatting.GOLD));
        int rank = 1;
        for (WavesLeaderboard.Entry e : top) {
            // Post-increment gives the first entry rank 1 and moves the counter forward for the
            // next line.
            final int r = rank++;
            // A null or blank name falls back to the stored player id, so every row shows
            // something.
            String name = (e.name != null && !e.name.isBlank()) ? e.name : e.playerId;
            source.m_243053_(Component.m_237113_(
                    "#" + r + "  " + name + "  -  Wave " + e.bestWave + "/100  (Kills: " + e.bestKills + ")"
            ).m_130940_(ChatFormatting.GRAY));
        }

        // An empty result still prints the header, showing "Top 0", followed by this placeholder
        // line.
        if (top.isEmpty()) {
            source.m_243053_(Component.m_237113_("No entries yet").m_130940_(ChatFormatting.GRAY));
        }

        return 1;
    }

    /**
     * Prints fixed text only. The listed defaults are part of the message and are not read from
     * any config.
     */
    private static void printHelp(CommandSourceStack source) {
        source.m_243053_(Component.m_237113_("WAVES Quick Setup").m_130940_(ChatFormatting.GOLD));
        source.m_243053_(Component.m_237113_("1) Start match: /warfronts game start <id>").m_130940_(ChatFormatting.GRAY));
        source.m_243053_(Component.m_237113_("2) Add enemies: /warfronts wave add <id> <minecraft:zombie> (repeat) OR hold egg: /warfronts wave addEgg <id>").m_130940_(ChatFormatting.GRAY));
        source.m_243053_(Component.m_237113_("3) Set spawns: /warfronts wave set <id> spawnTeam <TEAM> OR /warfronts wave set <id> spawnAdd <spawnId> (repeat)").m_130940_(ChatFormatting.GRAY));
        source.m_243053_(Component.m_237113_("4) Enable: /warfronts wave enable <id> <spawnTeam>").m_130940_(ChatFormatting.GRAY));
        source.m_243053_(Component.m_237113_("Defaults: interval=30s size=5 sizePerWave=2 maxWaveSize=40 maxAlive=30").m_130940_(ChatFormatting.DARK_GRAY));
        source.m_243053_(Component.m_237113_("Shop: add entries to config/warfronts/games/<id>.json under waves.shop").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
