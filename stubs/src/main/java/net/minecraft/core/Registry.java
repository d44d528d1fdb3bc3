// Stand-in for Minecraft's Registry: values by id and ids by value.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

public class Registry<T> implements IForgeRegistry<T> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new java.util.IdentityHashMap<>();

    public Registry(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public <V extends T> V register(ResourceLocation id, V value) {
        // No freezing here: registering works at any time, unlike Minecraft's registries, which
        // refuse it once frozen.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + name);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public T m_7745_(ResourceLocation id) { return byId.get(id); }

    public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }

    public ResourceLocation m_7981_(T value) { return byValue.get(value); }
}
