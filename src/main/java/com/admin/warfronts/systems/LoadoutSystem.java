/*
 * Holds the loadout configuration in memory, loads it from disk or builds and saves a default set,
 * lets editor commands change it, and writes the chosen items into a player's inventory. Every
 * lookup goes through category(), which maps a game id to either the general class loadouts or a
 * per-game set stored under a lowercased key, then picks one of five category lists. Mutating
 * methods pass mutateOk true, so a per-game set is created on first edit, and then save the whole
 * config. Read methods pass false and fall back to the general loadout for unknown games. Items
 * are kept as SNBT strings made by serializeStack and read back by deserializeStackSafe.
 */
package com.admin.warfronts.systems;

import com.admin.warfronts.WarfrontsMod;
import com.admin.warfronts.config.ClassType;
import com.admin.warfronts.config.JsonIO;
import com.admin.warfronts.config.LoadoutConfig;
import com.admin.warfronts.config.LoadoutConfig.AllowedEntry;
import com.admin.warfronts.config.LoadoutConfig.CategoryLoadout;
import com.admin.warfronts.config.LoadoutConfig.ClassLoadout;
import com.admin.warfronts.config.LoadoutConfig.LoadoutSet;
import com.admin.warfronts.config.WarfrontsPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Server-side loadout system.
 * - Supports per-game loadouts (with "general" fallback)
 * - Supports per-option grants (e.g., ammo/materials)
 * - Applies the MAIN selection to hotbar slot 0, SIDE to slot 1, etc.
 */
public final class LoadoutSystem {

    /**
     * Each category maps to one ClassLoadout field in category() and, in applySelections, to a
     * fixed slot: 0, 1, 2, 3 and 7 in declaration order.
     */
    public enum Category { MAIN, SIDE, GADGET, BONUS, FOOD }

    /**
     * Null until loadOrCreateDefaults or getConfig runs. Internal code reads it through getConfig,
     * which creates it on demand, rather than through the field directly.
     */
    private LoadoutConfig config;

    /* ==================== Load / Save ==================== */

    public void loadOrCreateDefaults() {
        // An existing file always wins, and a null read result becomes an empty config. Defaults
        // are only built when the file is absent, so deleting the file makes the next call
        // regenerate them.
        try {
            Files.createDirectories(WarfrontsPaths.baseDir());
            Path p = WarfrontsPaths.loadoutsPath();
            if (Files.exists(p)) {
                config = JsonIO.read(p, LoadoutConfig.class);
                if (config == null) config = new LoadoutConfig();
                config.normalize();
                return;
            }
            config = new LoadoutConfig();
            config.normalize();

            // defaults
            setDefaults(ClassType.ASSAULT,
                    new ItemStack(Items.f_42383_),
                    new ItemStack(Items.f_42717_),
                    new ItemStack(Items.f_42436_),
                    new ItemStack(Items.f_42580_, 8),
                    new ItemStack(Items.f_42406_, 8));

            // Each setDefaults call appends one entry per category in argument order main, side,
            // gadget, bonus, food. Stack counts such as 8 or 64 go into the stored SNBT with the
            // rest of the stack.
            setDefaults(ClassType.ENGINEER,
                    new ItemStack(Items.f_42385_),
                    new ItemStack(Items.f_42411_),
                    new ItemStack(Items.f_41996_, 2),
                    new ItemStack(Items.f_42580_, 8),
                    new ItemStack(Items.f_42406_, 8));

            setDefaults(ClassType.SUPPORT,
                    new ItemStack(Items.f_42740_),
                    new ItemStack(Items.f_42411_),
                    new ItemStack(Items.f_42580_, 16),
                    new ItemStack(Items.f_42000_, 32),
                    new ItemStack(Items.f_42406_, 8));

            setDefaults(ClassType.RECON,
                    new ItemStack(Items.f_42411_),
                    new ItemStack(Items.f_42717_),
                    new ItemStack(Items.f_151059_),
                    new ItemStack(Items.f_42412_, 64),
                    new ItemStack(Items.f_42406_, 8));

            // Only the create path writes to disk. If this save fails, the catch below keeps the
            // defaults already built in memory, but they are not persisted.
            save();
        } catch (IOException e) {
            WarfrontsMod.LOGGER.error("Failed to load/create loadouts", e);
            // Reaches null here only when the failure happened before config was assigned, for
            // example in createDirectories.
            if (config == null) config = new LoadoutConfig();
            config.normalize();
        }
    }

    public LoadoutConfig getConfig() {
        if (config == null) {
            config = new LoadoutConfig();
            config.normalize();
        }
        return config;
    }

    /**
     * Normalizing before the write means the file holds the normalized form. The IOException
     * propagates, so every editor mutation below also throws on a write failure.
     */
    public void save() throws IOException {
        if (config == null) return;
        config.normalize();
        JsonIO.write(WarfrontsPaths.loadoutsPath(), config);
    }

    /* ==================== Editor mutations ==================== */

    /** General loadout */
    public void addAllowedHeld(ClassType cls, Category cat, ServerPlayer player) throws IOException {
        addAllowedHeld(null, cls, cat, player);
    }

    /** Game-specific add allowed (null/blank/"general" = general loadout) */
    public void addAllowedHeld(String gameId, ClassType cls, Category cat, ServerPlayer player) throws IOException {
        // A null player, or a held stack that is null or fails the m_41619_ check, makes this a
        // silent no-op.
        if (player == null) return;
        ItemStack held = player.m_21205_();
        if (held == null || held.m_41619_()) return;

        addAllowedStack(gameId, cls, cat, held);
    }

    /** Allows specifying gameId (null/blank => general). */
    public void addAllowedStack(String gameId, ClassType cls, Category cat, ItemStack stack) throws IOException {
        if (stack == null || stack.m_41619_()) return;

        // Duplicates are detected by exact SNBT string equality. Two stacks that differ in
        // anything m_41739_ writes become separate entries.
        String snbt = serializeStack(stack);
        CategoryLoadout cl = category(getConfig(), gameId, cls, cat, true);

        boolean exists = false;
        for (AllowedEntry e : cl.allowed) {
            if (e != null && snbt.equals(e.item)) { exists = true; break; }
        }
        // Saves only when an entry was actually added, so repeating the command does not rewrite
        // the file.
        if (!exists) {
            cl.allowed.add(new AllowedEntry(snbt));
            cl.normalize();
            save();
        }
    }

    /** General loadout */
    public void addGrantHeld(ClassType cls, Category cat, int allowedIndex, ServerPlayer player) throws IOException {
        addGrantHeld(null, cls, cat, allowedIndex, player);
    }

    /** Game-specific add grant (null/blank/"general" = general loadout) */
    public void addGrantHeld(String gameId, ClassType cls, Category cat, int allowedIndex, ServerPlayer player) throws IOException {
        if (player == null) return;
        ItemStack held = player.m_21205_();
        if (held == null || held.m_41619_()) return;

        // The list is normalized before the bounds check, so allowedIndex is tested against the
        // normalized list. An out-of-range index returns without saving.
        CategoryLoadout cl = category(getConfig(), gameId, cls, cat, true);
        cl.normalize();
        if (allowedIndex < 0 || allowedIndex >= cl.allowed.size()) return;

        AllowedEntry e = cl.allowed.get(allowedIndex);
        if (e == null) return;
        if (e.grants == null) e.grants = new ArrayList<>();

        String snbt = serializeStack(held);
        // Grants are deduplicated by exact string and kept in insertion order, which is the order
        // applySelections later hands them out.
        if (!e.grants.contains(snbt)) {
            e.grants.add(snbt);
            cl.normalize();
            save();
        }
    }

    /** General loadout */
    public void clearGrants(ClassType cls, Category cat, int allowedIndex) throws IOException {
        clearGrants(null, cls, cat, allowedIndex);
    }

    /** Game-specific clear grants (null/blank/"general" = general loadout) */
    public void clearGrants(String gameId, ClassType cls, Category cat, int allowedIndex) throws IOException {
        // Because mutateOk is true, a game without a set gets an empty one created here. Its empty
        // list then fails the index check, so the new set stays in memory unsaved until the next
        // save.
        CategoryLoadout cl = category(getConfig(), gameId, cls, cat, true);
        cl.normalize();
        if (allowedIndex < 0 || allowedIndex >= cl.allowed.size()) return;
        AllowedEntry e = cl.allowed.get(allowedIndex);
        if (e == null || e.grants == null) return;
        e.grants.clear();
        cl.normalize();
        save();
    }

    /** General loadout */
    public void clearCategory(ClassType cls, Category cat) throws IOException {
        clearCategory(null, cls, cat);
    }

    /** Game-specific clear category (null/blank/"general" = general loadout) */
    public void clearCategory(String gameId, ClassType cls, Category cat) throws IOException {
        // Resets defaultIndex to 0 and saves even when the category was already empty.
        CategoryLoadout cl = category(getConfig(), gameId, cls, cat, true);
        cl.allowed.clear();
        cl.defaultIndex = 0;
        cl.normalize();
        save();
    }

    /** General loadout */
    public void setDefaultIndex(ClassType cls, Category cat, int idx) throws IOException {
        setDefaultIndex(null, cls, cat, idx);
    }

    /** Game-specific set default (null/blank/"general" = general loadout) */
    public void setDefaultIndex(String gameId, ClassType cls, Category cat, int idx) throws IOException {
        CategoryLoadout cl = category(getConfig(), gameId, cls, cat, true);
        // The raw idx is stored without a range check here. The value kept is whatever normalize
        // leaves.
        cl.defaultIndex = idx;
        cl.normalize();
        save();
    }

    /** General loadout */
    public int defaultIndex(ClassType cls, Category cat) {
        return defaultIndex(null, cls, cat);
    }

    /** Game-specific default index (null/blank/"general" = general loadout) */
    public int defaultIndex(String gameId, ClassType cls, Category cat) {
        // Passes false, so an unknown game reads the general loadout's value and no per-game set
        // is created.
        CategoryLoadout cl = category(getConfig(), gameId, cls, cat, false);
        cl.normalize();
        return cl.defaultIndex;
    }

    /** General loadout */
    public int allowedCount(ClassType cls, Category cat) {
        return allowedCount(null, cls, cat);
    }

    /** Game-specific allowed count (null/blank/"general" = general loadout) */
    public int allowedCount(String gameId, ClassType cls, Category cat) {
        CategoryLoadout cl = category(getConfig(), gameId, cls, cat, false);
        // Unlike the neighbouring getters, this counts the list without normalizing it first. A
        // null list counts as 0.
        return cl.allowed != null ? cl.allowed.size() : 0;
    }

    /** Return raw SNBT for chosen allowed index; a negative index uses defaultIndex. */
    public String getAllowedSnbt(ClassType cls, Category cat, int idxOrNegativeForDefault) {
        return getAllowedSnbt(null, cls, cat, idxOrNegativeForDefault);
    }

    /** Game-specific allowed snbt */
    public String getAllowedSnbt(String gameId, ClassType cls, Category cat, int idxOrNegativeForDefault) {
        CategoryLoadout cl = category(getConfig(), gameId, cls, cat, false);
        cl.normalize();
        if (cl.allowed.isEmpty()) return null;

        // A negative index means use the default, and a non-negative one never falls back.
        // Example: -1 with defaultIndex 2 gives entry 2, while 5 with three entries gives null.
        int idx = (idxOrNegativeForDefault >= 0) ? idxOrNegativeForDefault : cl.defaultIndex;
        if (idx < 0 || idx >= cl.allowed.size()) return null;
        AllowedEntry e = cl.allowed.get(idx);
        return e != null ? e.item : null;
    }

    /** General loadout */
    public AllowedEntry getAllowedEntry(ClassType cls, Category cat, int idxOrNegativeForDefault) {
        return getAllowedEntry(null, cls, cat, idxOrNegativeForDefault);
    }

    /** Game-specific allowed entry */
    public AllowedEntry getAllowedEntry(String gameId, ClassType cls, Category cat, int idxOrNegativeForDefault) {
        CategoryLoadout cl = category(getConfig(), gameId, cls, cat, false);
        cl.normalize();
        if (cl.allowed.isEmpty()) return null;

        // Same resolution as getAllowedSnbt, but it returns the whole entry including its grants.
        // It may return a null list element.
        int idx = (idxOrNegativeForDefault >= 0) ? idxOrNegativeForDefault : cl.defaultIndex;
        if (idx < 0 || idx >= cl.allowed.size()) return null;
        return cl.allowed.get(idx);
    }

    /* ==================== Apply ==================== */

    /** General apply. */
    public void applySelections(ServerPlayer player,
                                ClassType cls,
                                int mainIdx, int sideIdx, int gadgetIdx, int bonusIdx, int foodIdx) {
        applySelections(null, player, cls, mainIdx, sideIdx, gadgetIdx, bonusIdx, foodIdx);
    }

    /**
     * Per-game aware apply of the kit for the given gameId.
     * gameId null/blank/"general" => general loadout.
     */
    public void applySelections(String gameId,
                                ServerPlayer player,
                                ClassType cls,
                                int mainIdx, int sideIdx, int gadgetIdx, int bonusIdx, int foodIdx) {
        // A null player is ignored. Each slot is handled independently, so one category with no
        // entry does not stop the others.
        if (player == null) return;

        Inventory inv = player.m_150109_();

        /*
         * Hotbar layout:
         * 0 = main
         * 1 = side
         * 2 = gadget
         * 3 = bonus
         * 7 = food
         */
        applySlot(gameId, inv, cls, Category.MAIN,   0, mainIdx);
        applySlot(gameId, inv, cls, Category.SIDE,   1, sideIdx);
        applySlot(gameId, inv, cls, Category.GADGET, 2, gadgetIdx);
        applySlot(gameId, inv, cls, Category.BONUS,  3, bonusIdx);

        // Slots 4 to 6 and 8 are not written by the kit. addStackReserveBonusSlot uses slot 8 for
        // grants.
        applySlot(gameId, inv, cls, Category.FOOD, 7, foodIdx);

        // ---- Grants from selected entries (food has none) ----
        grantFromSelection(gameId, inv, cls, Category.MAIN, mainIdx);
        // Grants run only after every slot has been set, so the set calls in applySlot cannot
        // overwrite a stack a grant placed. Food is never passed here, even if its entry has
        // grants.
        grantFromSelection(gameId, inv, cls, Category.SIDE, sideIdx);
        grantFromSelection(gameId, inv, cls, Category.GADGET, gadgetIdx);
        grantFromSelection(gameId, inv, cls, Category.BONUS, bonusIdx);
    }

    private void grantFromSelection(String gameId, Inventory inv, ClassType cls, Category cat, int idx) {
        // Uses the same index rule as applySlot, so a negative index grants the default entry's
        // items.
        AllowedEntry e = getAllowedEntry(gameId, cls, cat, idx);
        if (e == null || e.grants == null || e.grants.isEmpty()) return;

        for (String g : e.grants) {
            ItemStack st = deserializeStackSafe(g);
            // Grants that fail to parse or deserialize to a stack failing m_41619_ are skipped.
            // The rest are still given.
            if (st == null || st.m_41619_()) continue;
            addStackReserveBonusSlot(inv, st);
        }
    }

    /** Puts the stack into slot 8 if it is free, otherwise adds it to the inventory. */
    private void addStackReserveBonusSlot(Inventory inv, ItemStack st) {
        // Only the first grant that finds slot 8 empty takes it. Example: with grants A and B and
        // slot 8 empty, A goes to slot 8 and B goes through m_36054_.
        int bonusSlot = 8;
        // The size check guards against a slot list shorter than nine entries before get is
        // called.
        if (inv.f_35974_.size() > bonusSlot && inv.f_35974_.get(bonusSlot).m_41619_()) {
            inv.f_35974_.set(bonusSlot, st);
        } else {
            inv.m_36054_(st);
        }
    }

    private void applySlot(String gameId, Inventory inv, ClassType cls, Category cat, int hotbarSlot, int chosenIndex) {
        // A null result, from an empty category or an out-of-range index, leaves the slot's
        // current contents as they are.
        String snbt = getAllowedSnbt(gameId, cls, cat, chosenIndex);
        if (snbt == null) return;
        ItemStack stack = deserializeStackSafe(snbt);
        if (stack == null || stack.m_41619_()) return;

        // Overwrite the intended slot; an invalid slot is ignored.
        if (hotbarSlot >= 0 && hotbarSlot < inv.f_35974_.size()) {
            // The previous stack in this slot is replaced through set and is not moved anywhere
            // else.
            inv.f_35974_.set(hotbarSlot, stack);
        }
    }

    /* ==================== Defaults ==================== */

    private void setDefaults(ClassType cls,
                             ItemStack main,
                             ItemStack side,
                             ItemStack gadget,
                             ItemStack bonus,
                             ItemStack food) {
        // Appends to the general loadout only and does not save. loadOrCreateDefaults saves once
        // after all four classes are set.
        LoadoutConfig.ClassLoadout cl = getConfig().byClass(cls);

        cl.main.allowed.add(new AllowedEntry(serializeStack(main)));
        cl.side.allowed.add(new AllowedEntry(serializeStack(side)));
        cl.gadget.allowed.add(new AllowedEntry(serializeStack(gadget)));
        cl.bonus.allowed.add(new AllowedEntry(serializeStack(bonus)));
        cl.food.allowed.add(new AllowedEntry(serializeStack(food)));

        cl.normalize();
    }

    /* ==================== Helpers ==================== */

    private static CategoryLoadout category(LoadoutConfig cfg, String gameId, ClassType cls, Category cat, boolean mutateOk) {
        ClassLoadout cl = classLoadout(cfg, gameId, cls, mutateOk);
        cl.normalize();
        // The switch covers all five enum constants, so no default branch is needed.
        return switch (cat) {
            case MAIN -> cl.main;
            case SIDE -> cl.side;
            case GADGET -> cl.gadget;
            case BONUS -> cl.bonus;
            case FOOD -> cl.food;
        };
    }

    private static ClassLoadout classLoadout(LoadoutConfig cfg, String gameId, ClassType cls, boolean mutateOk) {
        // A null config yields a detached ClassLoadout whose edits are lost. getConfig never
        // returns null, so this is only reachable from other callers.
        if (cfg == null) return new ClassLoadout();

        // Null, blank or any casing of "general" selects the general loadout, the same rule
        // getSetForGame uses.
        if (gameId == null || gameId.isBlank() || gameId.equalsIgnoreCase("general")) {
            return cfg.byClass(cls);
        }

        // Per-game loadout
        String key = gameId.toLowerCase();
        // Lookups use the lowercased id, so "Arena" and "arena" share one set.
        LoadoutSet set = cfg.perGame.get(key);

        if (set == null) {
            // Reads and writes diverge for an unknown game: a read returns the general values,
            // while a write creates a separate per-game set.
            if (mutateOk) {
                // lazy-create per-game set
                set = new LoadoutSet();
                cfg.perGame.put(key, set);
            } else {
                return cfg.byClass(cls);
            }
        }
        // The set is normalized before byClass, so the returned ClassLoadout comes from a
        // normalized set.
        set.normalize();
        return set.byClass(cls);
    }

    /* ==================== Per-game set helpers ==================== */
    public LoadoutSet getSetForGame(String gameId) {
        LoadoutConfig cfg = getConfig();
        if (cfg == null) return null;

        // Unlike classLoadout, this never creates a set. An unknown game gets the general view.
        if (gameId == null || gameId.isBlank() || gameId.equalsIgnoreCase("general")) {
            return cfg.generalSetView();
        }

        LoadoutSet set = cfg.perGame.get(gameId.toLowerCase());
        if (set == null) {
            return cfg.generalSetView();
        }
        set.normalize();
        return set;
    }

    /**
     * Collects ALL grant NBT strings across ALL class/category options and ALL gameIds (including "general").
     */
    public List<String> collectAllGrantSnbt() {
        LoadoutConfig cfg = getConfig();
        if (cfg == null) return List.of();

        cfg.normalize();

        // A LinkedHashSet removes duplicate grant strings while keeping first-seen order: general
        // grants first, then per-game sets in the map's iteration order.
        LinkedHashSet<String> out = new LinkedHashSet<>();

        // General
        collectFromSet(cfg.generalSetView(), out);

        // Per-game
        if (cfg.perGame != null) {
            for (LoadoutSet set : cfg.perGame.values()) {
                if (set == null) continue;
                set.normalize();
                collectFromSet(set, out);
            }
        }

        return new ArrayList<>(out);
    }

    private static void collectFromSet(LoadoutSet set, Set<String> out) {
        if (set == null || out == null) return;

        // Only these four class fields are walked, so a class stored elsewhere in a set
        // contributes nothing.
        collectFromClass(set.assault, out);
        collectFromClass(set.engineer, out);
        collectFromClass(set.support, out);
        collectFromClass(set.recon, out);
    }

    private static void collectFromClass(ClassLoadout cl, Set<String> out) {
        if (cl == null || out == null) return;

        collectFromCategory(cl.main, out);
        collectFromCategory(cl.side, out);
        collectFromCategory(cl.gadget, out);
        collectFromCategory(cl.bonus, out);
        collectFromCategory(cl.food, out);
    }

    private static void collectFromCategory(CategoryLoadout cat, Set<String> out) {
        if (cat == null || out == null) return;
        if (cat.allowed == null) return;

        for (AllowedEntry e : cat.allowed) {
            if (e == null) continue;
            if (e.grants == null) continue;
            for (String g : e.grants) {
                if (g == null) continue;
                // keep exact strings, but ignore obvious empties
                if (g.isBlank()) continue;
                out.add(g);
            }
        }
    }

    /**
     * Writes the stack through m_41739_ into a fresh tag and returns its string form. Callers
     * check the stack for null or m_41619_ first, and setDefaults passes freshly built stacks.
     */
    public static String serializeStack(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        stack.m_41739_(tag);
        return tag.toString();
    }

    /**
     * Null or blank input returns f_41583_ without parsing. Any parse or deserialize exception
     * also returns f_41583_, so callers only have to check the result with m_41619_.
     */
    public static ItemStack deserializeStackSafe(String snbt) {
        try {
            if (snbt == null || snbt.isBlank()) return ItemStack.f_41583_;
            CompoundTag tag = TagParser.m_129359_(snbt);
            return ItemStack.m_41712_(tag);
        } catch (Exception e) {
            return ItemStack.f_41583_;
        }
    }
}
