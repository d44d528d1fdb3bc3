package com.admin.warfronts.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads and writes the mod's JSON files (common.json, games/*.json, loadouts.json, leaderboards).
 * Pretty printed, UTF-8.
 */
public final class JsonIO {

    private JsonIO() {}

    /**
     * HTML escaping is off so characters such as < > & stay literal in hand-edited files.
     * AllowedEntry uses its own adapter.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .registerTypeAdapter(LoadoutConfig.AllowedEntry.class, new LoadoutConfig.AllowedEntryAdapter())
            .create();

    /** Reads a JSON file into the given type. Returns null for an empty file. */
    public static <T> T read(Path path, Class<T> type) throws IOException {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // Parse errors are rethrown as IOException naming the file, so callers handle a single
            // exception type.
            return GSON.fromJson(reader, type);
        } catch (JsonParseException e) {
            throw new IOException("Invalid JSON in " + path + ": " + e.getMessage(), e);
        }
    }

    /** Writes an object as JSON, creating missing parent folders. */
    public static void write(Path path, Object value) throws IOException {
        // Made absolute so a bare file name still has a parent folder.
        Path parent = path.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        // An existing file is truncated and fully rewritten.
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(value, writer);
        } catch (JsonParseException e) {
            throw new IOException("Failed to write JSON to " + path + ": " + e.getMessage(), e);
        }
    }
}
