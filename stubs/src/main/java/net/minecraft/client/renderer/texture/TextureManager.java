// Stand-in for Minecraft's TextureManager: textures registered under resource ids.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /** register: stores (or replaces) the texture under the id. */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        textures.put(id, texture);
    }

    /** The texture registered under the id, or null. */
    public AbstractTexture getTexture(ResourceLocation id) {
        return textures.get(id);
    }
}
