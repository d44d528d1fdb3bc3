/*
 * Builds the Brigadier subtree for "common", which reloads, saves and edits the shared
 * CommonConfig instance. Its "armor" branch stores per-slot item SNBT strings in the default-armor
 * fields. Each editing handler runs the same steps in order: admin check, fetch the config through
 * ensureCfg (which loads it on demand), change fields, then persist with saveCommon before it
 * reports success. The "show" handler only reads the config, with no admin check and no loading.
 */
package com.admin.warfronts.commands;

import com.admin.warfronts.config.CommonConfig;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.io.IOException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Common config tooling:
 * - /warfronts common reload|save
 * - /warfronts common armor ... (edit defaults stored in common.json)
 */
final class CommonCommands {
    /**
     * All members are static, so the class is never instantiated.
     */
    private CommonCommands() {}

    /**
     * Only builds and returns the literal tree; nothing is registered here, so the caller must
     * attach the result under its parent command.
     */
    static LiteralArgumentBuilder<CommandSourceStack> register() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("common");

        // A bare "common" prints usage and returns 1, with no admin check.
        root.executes(ctx -> {
            WarfrontsCommands.ok(ctx.getSource(), "Usage: /warfronts common <armor|reload|save>");
            return 1;
        });

        root.then(Commands.m_82127_("reload").executes(ctx -> {
            // A zero from requireAdmin ends the handler with result 0 before any config is
            // touched.
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            // There is no error branch, so the success message is sent whenever loadOrCreate
            // returns normally.
            CommonConfig.loadOrCreate();
            WarfrontsCommands.ok(ctx.getSource(), "Reloaded config/warfronts/common.json");
            return 1;
        }));

        root.then(Commands.m_82127_("save").executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            // This catches any Exception, while saveCommon catches only IOException.
            try {
                CommonConfig.save();
                WarfrontsCommands.ok(ctx.getSource(), "Saved config/warfronts/common.json");
                return 1;
            } catch (Exception e) {
                WarfrontsCommands.err(ctx.getSource(), "Failed to save common.json: " + e.getMessage());
                return 0;
            }
        }));

        LiteralArgumentBuilder<CommandSourceStack> armorRoot = Commands.m_82127_("armor");
        armorRoot.executes(ctx -> {
            WarfrontsCommands.ok(ctx.getSource(), "Usage: /warfronts common armor <enable|overwrite|set|clear|show>");
            return 1;
        });

        // /warfronts common armor enable <bool>
        armorRoot.then(Commands.m_82127_("enable").then(Commands.m_82129_("value", BoolArgumentType.bool()).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            // A null here means ensureCfg has already sent the error, so the handler just returns
            // 0.
            CommonConfig cfg = ensureCfg(ctx.getSource());
            if (cfg == null) return 0;
            boolean v = BoolArgumentType.getBool(ctx, "value");
            cfg.defaultArmorEnabled = v;
            // The change is written to disk at once; if the write fails, saveCommon has already
            // reported it and the command returns 0.
            if (!saveCommon(ctx.getSource())) return 0;
            WarfrontsCommands.ok(ctx.getSource(), "defaultArmorEnabled=" + v);
            return 1;
        })));

        // /warfronts common armor overwrite <bool>
        armorRoot.then(Commands.m_82127_("overwrite").then(Commands.m_82129_("value", BoolArgumentType.bool()).executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            CommonConfig cfg = ensureCfg(ctx.getSource());
            if (cfg == null) return 0;
            boolean v = BoolArgumentType.getBool(ctx, "value");
            cfg.defaultArmorOverwrite = v;
            if (!saveCommon(ctx.getSource())) return 0;
            WarfrontsCommands.ok(ctx.getSource(), "defaultArmorOverwrite=" + v);
            return 1;
        })));

        // /warfronts common armor set <slot> held
        LiteralArgumentBuilder<CommandSourceStack> setCmd = Commands.m_82127_("set");
        // idArg yields a string, so any word parses here; the slot is checked later in
        // setArmorSlot, and an unknown name fails at run time with the list of valid slots.
        RequiredArgumentBuilder<CommandSourceStack, String> setSlot = Commands.m_82129_("slot", WarfrontsCommands.idArg());
        setSlot.then(Commands.m_82127_("held").executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            // This branch needs a player because it reads that player's main-hand stack, so a
            // non-player source stops here with result 0.
            ServerPlayer player = WarfrontsCommands.requirePlayer(ctx.getSource());
            if (player == null) return 0;
            CommonConfig cfg = ensureCfg(ctx.getSource());
            if (cfg == null) return 0;
            String slot = StringArgumentType.getString(ctx, "slot");
            ItemStack held = player.m_21205_();
            if (held.m_41619_()) {
                WarfrontsCommands.err(ctx.getSource(), "Hold the armor item in your main hand first");
                return 0;
            }
            // The registry id appears only in the feedback message; the value actually stored is
            // the SNBT string built on the next line.
            String itemId = BuiltInRegistries.f_257033_.m_7981_(held.m_41720_()).toString();
            // The whole stack is written into a fresh CompoundTag, and the tag's string form
            // becomes the stored slot value.
            String snbt = held.m_41739_(new CompoundTag()).toString();
            // A false result means the slot name was not recognised, and no field was changed.
            if (!setArmorSlot(cfg, slot, snbt)) {
                WarfrontsCommands.err(ctx.getSource(), "Unknown slot. Use helmet, chestplate, leggings, boots");
                return 0;
            }
            // Setting any slot also turns the defaults on, so a single command makes the new item
            // take effect.
            cfg.defaultArmorEnabled = true;
            if (!saveCommon(ctx.getSource())) return 0;
            // normalizeSlot echoes the name as typed, only trimmed and lowercased, so "Head" is
            // reported as "head" rather than "helmet".
            WarfrontsCommands.ok(ctx.getSource(), "Set default armor " + normalizeSlot(slot) + " to held item: " + itemId + " (enabled defaultArmorEnabled=true)");
            return 1;
        }));

        // "set <slot> clear" and "clear <slot>" run identical steps; an empty string marks the
        // slot as unset, and the enabled flag is left as it is.
        setSlot.then(Commands.m_82127_("clear").executes(ctx -> {
            if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
            CommonConfig cfg = ensureCfg(ctx.getSource());
            if (cfg == null) return 0;
            String slot = StringArgumentType.getString(ctx, "slot");
            if (!setArmorSlot(cfg, slot, "")) {
                WarfrontsCommands.err(ctx.getSource(), "Unknown slot. Use helmet, chestplate, leggings, boots");
                return 0;
            }
            if (!saveCommon(ctx.getSource())) return 0;
            WarfrontsCommands.ok(ctx.getSource(), "Cleared default armor " + normalizeSlot(slot));
            return 1;
        }));

        // Brigadier builds a child node when it is passed to then(), so both children of setSlot
        // must be added before this call or they would be lost.
        setCmd.then(setSlot);
        armorRoot.then(setCmd);

        // /warfronts common armor clear <slot>
        LiteralArgumentBuilder<CommandSourceStack> clearCmd = Commands.m_82127_("clear")
            .then(Commands.m_82129_("slot", WarfrontsCommands.idArg()).executes(ctx -> {
                if (WarfrontsCommands.requireAdmin(ctx.getSource()) == 0) return 0;
                CommonConfig cfg = ensureCfg(ctx.getSource());
                if (cfg == null) return 0;
                String slot = StringArgumentType.getString(ctx, "slot");
                if (!setArmorSlot(cfg, slot, "")) {
                    WarfrontsCommands.err(ctx.getSource(), "Unknown slot. Use helmet, chestplate, leggings, boots");
                    return 0;
                }
                if (!saveCommon(ctx.getSource())) return 0;
                WarfrontsCommands.ok(ctx.getSource(), "Cleared default armor " + normalizeSlot(slot));
                return 1;
            }));
        armorRoot.then(clearCmd);

        // /warfronts common armor show
        armorRoot.then(Commands.m_82127_("show").executes(ctx -> {
            // Uses get() directly, so showing never triggers a load and needs no admin rights.
            CommonConfig cfg = CommonConfig.get();
            if (cfg == null) {
                WarfrontsCommands.err(ctx.getSource(), "CommonConfig not loaded");
                return 0;
            }
            ctx.getSource().m_243053_(Component.m_237113_("Default armor:").m_130940_(ChatFormatting.AQUA));
            ctx.getSource().m_243053_(Component.m_237113_("- enabled=" + cfg.defaultArmorEnabled + " overwrite=" + cfg.defaultArmorOverwrite).m_130940_(ChatFormatting.GRAY));
            sendSlotLine(ctx.getSource(), "helmet", cfg.defaultArmorHelmet);
            sendSlotLine(ctx.getSource(), "chestplate", cfg.defaultArmorChestplate);
            sendSlotLine(ctx.getSource(), "leggings", cfg.defaultArmorLeggings);
            sendSlotLine(ctx.getSource(), "boots", cfg.defaultArmorBoots);
            return 1;
        }));

        root.then(armorRoot);
        return root;
    }

    /**
     * Tries the loaded config first, then calls loadOrCreate once and retries. If it is still
     * null, it sends the error and returns null, and every caller then returns 0.
     */
    private static CommonConfig ensureCfg(CommandSourceStack source) {
        CommonConfig cfg = CommonConfig.get();
        if (cfg == null) {
            CommonConfig.loadOrCreate();
            cfg = CommonConfig.get();
        }
        if (cfg == null) {
            WarfrontsCommands.err(source, "CommonConfig not loaded");
        }
        return cfg;
    }

    /**
     * Null becomes ""; otherwise the name is trimmed and lowercased, for example " Boots " becomes
     * "boots".
     */
    private static String normalizeSlot(String slotRaw) {
        if (slotRaw == null) return "";
        return slotRaw.trim().toLowerCase();
    }

    /**
     * Maps each canonical slot name and its alias to one field, for example "feet" to
     * defaultArmorBoots. A null snbt is stored as "", and any other name returns false and leaves
     * cfg untouched.
     */
    private static boolean setArmorSlot(CommonConfig cfg, String slotRaw, String snbt) {
        if (cfg == null) return false;
        String slot = normalizeSlot(slotRaw);
        if (snbt == null) snbt = "";
        switch (slot) {
            case "helmet", "head" -> cfg.defaultArmorHelmet = snbt;
            case "chestplate", "chest" -> cfg.defaultArmorChestplate = snbt;
            case "leggings", "legs" -> cfg.defaultArmorLeggings = snbt;
            case "boots", "feet" -> cfg.defaultArmorBoots = snbt;
            default -> {
                return false;
            }
        }
        return true;
    }

    private static void sendSlotLine(CommandSourceStack source, String slot, String snbt) {
        // Null or whitespace-only counts as unset, which matches the "" written by the clear
        // commands.
        boolean empty = (snbt == null || snbt.isBlank());
        String label = "- " + slot + ": " + (empty ? "(none)" : "(set)");
        MutableComponent line = Component.m_237113_(label).m_130940_(ChatFormatting.GRAY);
        if (!empty) {
            // The copy link is added only for set slots. Clicking it copies the raw SNBT to the
            // clipboard, and hovering shows a hint.
            Component copy = Component.m_237113_(" [COPY SNBT]")
                .m_130940_(ChatFormatting.AQUA)
                .m_130938_(s -> s
                    .m_131142_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, snbt))
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Copy ItemStack SNBT to clipboard")))
                );
            line = line.m_7220_(copy);
        }
        source.m_243053_(line);
    }

    /**
     * Returns a boolean so callers can stop on failure. Only IOException is caught and reported;
     * any other exception from save propagates to the caller.
     */
    private static boolean saveCommon(CommandSourceStack source) {
        try {
            CommonConfig.save();
            return true;
        } catch (IOException e) {
            WarfrontsCommands.err(source, "Failed to save common.json: " + e.getMessage());
            return false;
        }
    }
}
