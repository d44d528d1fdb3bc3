/*
 * Models class loadouts. There is a general set of four per-class loadouts, plus per-game sets
 * keyed by string. Each class splits into five categories, and each category holds allowed entries
 * and a default index. normalize walks the tree top-down, replacing null parts with empty objects
 * and pruning blank entries, so byClass on a normalized object returns a non-null loadout.
 * AllowedEntryAdapter lets an entry appear in JSON either as a bare item string or as an object
 * with item and grants. It writes the short string form whenever an entry has no grants.
 */
package com.admin.warfronts.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LoadoutConfig {

    public String version = "3";

    public ClassLoadout assault = new ClassLoadout();
    public ClassLoadout engineer = new ClassLoadout();
    public ClassLoadout support = new ClassLoadout();
    public ClassLoadout recon = new ClassLoadout();

    public Map<String, LoadoutSet> perGame = new HashMap<>();

    public void normalize() {
        if (assault == null) assault = new ClassLoadout();
        if (engineer == null) engineer = new ClassLoadout();
        if (support == null) support = new ClassLoadout();
        if (recon == null) recon = new ClassLoadout();

        assault.normalize();
        engineer.normalize();
        support.normalize();
        recon.normalize();

        if (perGame == null) perGame = new HashMap<>();
        // Null map values are skipped but not removed, so lookups into perGame can still return
        // null.
        for (LoadoutSet set : perGame.values()) {
            if (set != null) set.normalize();
        }
    }

    public ClassLoadout byClass(ClassType type) {
        // A null class falls back to the assault loadout. The switch covers all four constants, so
        // it needs no default branch.
        if (type == null) return assault;
        return switch (type) {
            case ASSAULT -> assault;
            case ENGINEER -> engineer;
            case SUPPORT -> support;
            case RECON -> recon;
        };
    }

    /**
     * Builds a new LoadoutSet on each call, but it holds the same four loadout objects, not
     * copies. Changes made through the returned set therefore change this config.
     */
    public LoadoutSet generalSetView() {

        LoadoutSet set = new LoadoutSet();
        set.assault = assault;
        set.engineer = engineer;
        set.support = support;
        set.recon = recon;
        return set;
    }

    /**
     * Has the same four-slot shape as the top-level fields, so general and per-game loadouts can
     * be handled through one type.
     */
    public static final class LoadoutSet {
        public ClassLoadout assault = new ClassLoadout();
        public ClassLoadout engineer = new ClassLoadout();
        public ClassLoadout support = new ClassLoadout();
        public ClassLoadout recon = new ClassLoadout();

        public void normalize() {
            if (assault == null) assault = new ClassLoadout();
            if (engineer == null) engineer = new ClassLoadout();
            if (support == null) support = new ClassLoadout();
            if (recon == null) recon = new ClassLoadout();
            assault.normalize();
            engineer.normalize();
            support.normalize();
            recon.normalize();
        }

        public ClassLoadout byClass(ClassType type) {
            if (type == null) return assault;
            return switch (type) {
                case ASSAULT -> assault;
                case ENGINEER -> engineer;
                case SUPPORT -> support;
                case RECON -> recon;
            };
        }
    }

    /**
     * Five item categories per class, each normalized on its own.
     */
    public static final class ClassLoadout {

        public CategoryLoadout main = new CategoryLoadout();
        public CategoryLoadout side = new CategoryLoadout();
        public CategoryLoadout gadget = new CategoryLoadout();
        public CategoryLoadout bonus = new CategoryLoadout();
        public CategoryLoadout food = new CategoryLoadout();

        public void normalize() {
            if (main == null) main = new CategoryLoadout();
            if (side == null) side = new CategoryLoadout();
            if (gadget == null) gadget = new CategoryLoadout();
            if (bonus == null) bonus = new CategoryLoadout();
            if (food == null) food = new CategoryLoadout();

            main.normalize();
            side.normalize();
            gadget.normalize();
            bonus.normalize();
            food.normalize();
        }
    }

    public static final class CategoryLoadout {

        public List<AllowedEntry> allowed = new ArrayList<>();
        public int defaultIndex = 0;

        public void normalize() {
            if (allowed == null) allowed = new ArrayList<>();
            // Entries without an item are removed before the grants loop, so that loop can safely
            // dereference each entry and its grants.
            allowed.removeIf(e -> e == null || e.item == null || e.item.isBlank());

            for (AllowedEntry e : allowed) {
                if (e.grants == null) e.grants = new ArrayList<>();
                e.grants.removeIf(s -> s == null || s.isBlank());
            }

            // Clamps defaultIndex into the list. With 3 entries, -2 becomes 0 and 7 becomes 2. An
            // empty list forces 0, so callers must check that allowed is non-empty before indexing
            // with it.
            if (defaultIndex < 0) defaultIndex = 0;
            if (!allowed.isEmpty() && defaultIndex >= allowed.size()) defaultIndex = Math.max(0, allowed.size() - 1);
            if (allowed.isEmpty()) defaultIndex = 0;
        }
    }

    public static final class AllowedEntry {
        public String item;
        public List<String> grants = new ArrayList<>();

        public AllowedEntry() {}

        public AllowedEntry(String item) {
            this.item = item;
        }
    }

    public static final class AllowedEntryAdapter implements JsonDeserializer<AllowedEntry>, JsonSerializer<AllowedEntry> {
        @Override
        public AllowedEntry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // JSON null yields a null entry, which CategoryLoadout.normalize later removes.
            if (json == null || json.isJsonNull()) return null;

            // A bare string is the short form of an entry with no grants. Number and boolean
            // primitives yield null.
            if (json.isJsonPrimitive()) {
                JsonPrimitive prim = json.getAsJsonPrimitive();
                if (prim.isString()) {
                    return new AllowedEntry(prim.getAsString());
                }
                return null;
            }

            // Arrays and other non-object shapes yield null instead of throwing.
            if (!json.isJsonObject()) return null;

            JsonObject obj = json.getAsJsonObject();
            AllowedEntry e = new AllowedEntry();

            JsonElement item = obj.get("item");
            // A missing or non-string item leaves item null, so normalize drops the entry.
            e.item = item != null && item.isJsonPrimitive() && item.getAsJsonPrimitive().isString() ? item.getAsString() : null;

            e.grants = new ArrayList<>();
            // grants is optional. Non-string elements are skipped instead of failing the parse.
            if (obj.has("grants") && obj.get("grants").isJsonArray()) {
                JsonArray arr = obj.getAsJsonArray("grants");
                for (JsonElement el : arr) {
                    if (el == null || !el.isJsonPrimitive() || !el.getAsJsonPrimitive().isString()) continue;
                    e.grants.add(el.getAsString());
                }
            }

            return e;
        }

        @Override
        public JsonElement serialize(AllowedEntry src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) return null;


            // An entry with no item is written as JSON null.
            if (src.item == null) return null;

            boolean hasGrants = src.grants != null && !src.grants.isEmpty();
            // With no grants the compact string form is written, which matches the string branch
            // of deserialize, so a round trip keeps the same shape.
            if (!hasGrants) {
                return new JsonPrimitive(src.item);
            }

            JsonObject obj = new JsonObject();
            obj.addProperty("item", src.item);

            JsonArray arr = new JsonArray();
            for (String g : src.grants) {
                // Blank grants are left out. If every grant is blank, an empty grants array is
                // still written in object form.
                if (g == null || g.isBlank()) continue;
                arr.add(new JsonPrimitive(g));
            }
            obj.add("grants", arr);

            return obj;
        }
    }
}
