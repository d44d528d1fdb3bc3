/*
 * Reads a per-game image file from disk, registers it as a client texture and caches the result
 * per lowercased game id. The file is read again only when its modified time changes. A blank id,
 * a missing file, a null client instance or any failure while reading gives null instead of an
 * exception.
 */
package com.admin.warfronts.client;

import com.admin.warfronts.WarfrontsMod;
import com.admin.warfronts.config.WarfrontsPaths;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Loads per-game minimap images from disk and uploads them
 * as client-side textures. No network required.
 */
public final class MinimapTextureCache {
    private MinimapTextureCache() {}

    public static final class Minimap {
        public final ResourceLocation texture;
        public final int width;
        public final int height;

        private Minimap(ResourceLocation texture, int width, int height) {
            this.texture = texture;
            this.width = width;
            this.height = height;
        }
    }

    private static final class Entry {
        final Path path;
        long lastModified;
        Minimap minimap;

        Entry(Path path) {
            this.path = path;
        }
    }

    /**
     * Keyed by the lowercased id, so ids that differ only in case share one entry and one texture
     * name.
     */
    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    public static Minimap get(String gameId) {
        if (gameId == null || gameId.isBlank()) return null;

        Path path = WarfrontsPaths.minimapPath(gameId);
        if (path == null || !Files.exists(path)) return null;

        // An entry is created before loading, so after a failed load it stays with a null minimap
        // and the next call tries again.
        Entry entry = CACHE.computeIfAbsent(gameId.toLowerCase(), k -> new Entry(path));

        try {
            long lm = Files.getLastModifiedTime(path).toMillis();
            // A hit needs both a loaded image and an unchanged file time; editing the file makes
            // the next call load it again.
            if (entry.minimap != null && entry.lastModified == lm) {
                return entry.minimap;
            }

            Minecraft mc = Minecraft.m_91087_();
            if (mc == null) return null;

            try (InputStream in = Files.newInputStream(path)) {
                NativeImage image = NativeImage.m_85058_(in);
                int w = image.m_84982_();
                int h = image.m_85084_();

                DynamicTexture dyn = new DynamicTexture(image); // takes ownership
                // Characters outside a-z, 0-9, dot, underscore and dash become underscores, e.g.
                // "Map 1" gives "map_1", which keeps the resource path valid.
                String safeId = gameId.toLowerCase().replaceAll("[^a-z0-9._-]", "_");
                ResourceLocation rl = WarfrontsMod.id("minimap/" + safeId);

                mc.m_91097_().m_118495_(rl, dyn);

                // The file time is stored only after the texture is registered, so a failure above
                // leaves the old values in place.
                entry.lastModified = lm;
                entry.minimap = new Minimap(rl, w, h);
                return entry.minimap;
            }
        } catch (Throwable t) {
            // If the file is corrupt or cannot be read, don't spam exceptions.
            return null;
        }
    }
}
