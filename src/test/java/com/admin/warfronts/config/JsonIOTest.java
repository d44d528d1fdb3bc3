/*
 * Checks that JsonIO writes a LoadoutConfig to disk and reads it back. An allowed entry without
 * grants is stored as a bare JSON string, and an entry with grants is stored as an object whose
 * "item" field holds the item SNBT. Both forms must read back with their item text and grants list
 * intact.
 */
package com.admin.warfronts.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonIOTest {

    @Test
    void allowedEntriesRoundTripAsStringOrObject(@TempDir Path dir) throws Exception {
        LoadoutConfig cfg = new LoadoutConfig();
        LoadoutConfig.AllowedEntry granted = new LoadoutConfig.AllowedEntry("{id:\"minecraft:bow\",Count:1b}");
        granted.grants.add("{id:\"minecraft:arrow\",Count:16b}");
        cfg.recon.main.allowed.add(new LoadoutConfig.AllowedEntry("{id:\"minecraft:iron_sword\",Count:1b}"));
        cfg.recon.main.allowed.add(granted);
        // The nested directory does not exist inside the temp dir, so this only passes if write
        // creates missing parent directories.
        Path file = dir.resolve("nested/loadouts.json");

        JsonIO.write(file, cfg);
        JsonArray allowed = JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                .getAsJsonObject("recon").getAsJsonObject("main").getAsJsonArray("allowed");
        // Entry 0 has no grants, so it is written in the short string form rather than as an
        // object.
        assertTrue(allowed.get(0).isJsonPrimitive());
        assertEquals("{id:\"minecraft:bow\",Count:1b}", allowed.get(1).getAsJsonObject().get("item").getAsString());

        List<LoadoutConfig.AllowedEntry> back = JsonIO.read(file, LoadoutConfig.class).recon.main.allowed;
        assertEquals("{id:\"minecraft:iron_sword\",Count:1b}", back.get(0).item);
        // Comparing with List.of() requires an entry read from the string form to come back with
        // an empty grants list, not null.
        assertEquals(List.of(), back.get(0).grants);
        assertEquals(granted.item, back.get(1).item);
        assertEquals(granted.grants, back.get(1).grants);
    }
}
